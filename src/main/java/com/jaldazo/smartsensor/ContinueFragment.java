/*
 * Builds a two-button confirmation dialog. One click handler serves both buttons and chooses where
 * the answer goes from the button id and from the type of the current host.
 */
package com.jaldazo.smartsensor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

/**
 * Asks whether to log off. A host that implements NoticeDialogListener gets both clicks; for any
 * other host (NotificationsActivity) a yes logs off here via LoginActivity.logOff.
 */
public class ContinueFragment extends DialogFragment {

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host is looked up when a button is clicked, not when the dialog is built, so
                // it is whatever activity the fragment is attached to at that moment.
                FragmentActivity host = getActivity();
                if (host instanceof NoticeDialogListener) {
                    NoticeDialogListener listener = (NoticeDialogListener) host;
                    // Any button other than the positive one, here only cancel, goes to the
                    // negative callback.
                    if (which == DialogInterface.BUTTON_POSITIVE) listener.onDialogPositiveClick(ContinueFragment.this);
                    else listener.onDialogNegativeClick(ContinueFragment.this);
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    // With a host that is not a listener, cancel only dismisses the dialog. logOff
                    // does not finish the host, so the host stays under the sign-in screen.
                    LoginActivity.logOff(host);
                }
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.log_off_question)
                .setPositiveButton(R.string.account_log_off, click)
                .setNegativeButton(android.R.string.cancel, click)
                .create();
    }
}
