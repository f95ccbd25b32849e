/*
 * Formats characters typed into an EditText into groups of three, three and the rest, joined by
 * hyphens, such as 555-123-4567. A key listener flags each delete press so that the next text
 * change is left unformatted and the user can erase hyphens. Each reformat detaches the watcher
 * while it sets the text, so that change does not run afterTextChanged again, and then moves the
 * cursor to the end.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class PhoneNumberTextWatcher implements TextWatcher {
    private EditText edTxt;
    /**
     * Set by the key listener on a delete press and cleared by the next afterTextChanged.
     */
    private boolean isDelete;
    private final String TAG = PhoneNumberTextWatcher.class.getSimpleName();

    public PhoneNumberTextWatcher(EditText edTxt) {
        this.edTxt = edTxt;
        this.edTxt.setOnKeyListener(new View.OnKeyListener() {

            // Returns false so the delete key is still handled normally after flagging it. Only
            // the press flags it, since the release brings no text change to clear the flag.
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    isDelete = true;
                }
                return false;
            }
        });
    }

    public void afterTextChanged(Editable editable) {
        // After a delete the text is left as it is, and the next change that isn't a delete groups
        // it again.
        if (isDelete) {
            isDelete = false;
            return;
        }
        String string = editable.toString();
        String phone = "";
        String str1 = "";
        String str2 = "";
        // Empty text is set again to empty with the watcher detached.
        if (string == null || string.length() <= 0) {
            this.edTxt.removeTextChangedListener(this);
            this.edTxt.setText("");
            this.edTxt.addTextChangedListener(this);
            return;
        }
        // Existing hyphens are removed so the grouping starts again from the raw characters. Other
        // characters besides digits are kept.
        String tempString = string.replace("-", "");
        if (tempString.length() >= 3) {
            phone = tempString.substring(0, 3);
        } else if (tempString.length() < 3) {
            phone = tempString.substring(0, tempString.length());
        }
        // Example: "5551234" splits into "555", "123" and "4". The third group has no length
        // limit.
        if (tempString.length() >= 6) {
            str1 = tempString.substring(3, 6);
            str2 = tempString.substring(6, tempString.length());
        } else if (tempString.length() > 3 && tempString.length() < 6) {
            str1 = tempString.substring(3, tempString.length());
        }
        StringBuffer stringBuffer = new StringBuffer();
        if (phone != null && phone.length() > 0) {
            stringBuffer.append(phone);
            // A hyphen follows each complete group, so "555" becomes "555-" before the next digit
            // is typed.
            if (phone.length() == 3) {
                stringBuffer.append("-");
            }
        }
        if (str1 != null && str1.length() > 0) {
            stringBuffer.append(str1);
            if (str1.length() == 3) {
                stringBuffer.append("-");
            }
        }
        if (str2 != null && str2.length() > 0) {
            stringBuffer.append(str2);
        }
        this.edTxt.removeTextChangedListener(this);
        this.edTxt.setText(stringBuffer.toString());
        // The cursor goes to the end, since the text now has a different length and its hyphens
        // have moved.
        this.edTxt.setSelection(this.edTxt.getText().toString().length());
        this.edTxt.addTextChangedListener(this);

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
