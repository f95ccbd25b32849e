/*
 * Inflates the account layout and fills the email line from the stored preferences. It wires one
 * button that clears the stored credentials and restarts the app at the intro screen.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

/**
 * Account tab: shows the signed-in email. Logging off blanks the stored email and password, as the
 * terms screen does, and returns to introActivity.
 */
public class AccountFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The email shown comes from getEmail, which gives "" when no account is kept, so the line
        // then shows an empty address.
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        ((TextView) view.findViewById(R.id.txt_account_email)).setText(
                getString(R.string.signed_in_as, NetworkUtil.getEmail(getActivity())));
        view.findViewById(R.id.btn_account_log_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys are overwritten with "" rather than removed, so alreadyCheckedIn
                // afterwards sees an empty email and returns false.
                NetworkUtil.storeEmailPasswordSharedPref(getActivity(), "", NetworkUtil.CUR_EMAIL);
                NetworkUtil.storeEmailPasswordSharedPref(getActivity(), "", NetworkUtil.CUR_PSWD);
                startActivity(new Intent(getActivity(), introActivity.class));
                // Finishing the host keeps Back on the intro screen from returning to the
                // signed-out account tab.
                getActivity().finish();
            }
        });
        return view;
    }
}
