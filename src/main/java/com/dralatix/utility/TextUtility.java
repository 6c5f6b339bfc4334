/*
 * Null-tolerant text helpers over TextUtils, plus hiding the soft keyboard for a view.
 */
package com.dralatix.utility;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class TextUtility {

    public static boolean isEmpty(CharSequence text) {
        // True for null as well as for a zero length.
        return TextUtils.isEmpty(text);
    }

    /**
     * @return the text in lower case; "" for null
     */
    public static String toLower(String text) {
        // Uses the device's default locale, so the result can differ by language; for example,
        // Turkish lowercases "I" to a dotless i.
        return text == null ? "" : text.toLowerCase(Locale.getDefault());
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        // Two nulls count as equal.
        return TextUtils.equals(a, b);
    }

    public static void hideKeyboardFromTextView(View view) {
        // A null view does nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
