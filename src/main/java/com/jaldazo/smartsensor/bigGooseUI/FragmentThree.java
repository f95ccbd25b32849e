/*
 * Inflates the help layout and fills its text from a format string whose argument is another
 * string resource, so the help text and the address are both kept in resources.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldazo.smartsensor.R;

/**
 * Help tab: how to use the app, and the support email.
 */
public class FragmentThree extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the view is returned unattached and the fragment manager adds
        // it to the container.
        View view = inflater.inflate(R.layout.fragment_three, container, false);
        ((TextView) view.findViewById(R.id.txt_help)).setText(
                getString(R.string.help_text, getString(R.string.support_email)));
        return view;
    }
}
