package com.jaldazo.smartsensor.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

/**
 * Error texts for EditText.setError.
 */
public class SStringBuilder {

    /**
     * The text in red, so the error popup shows it readably whatever the theme's text colour.
     */
    public static CharSequence Build(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), 0);
        return builder;
    }
}
