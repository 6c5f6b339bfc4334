/*
 * Collects an input field's settings and writes them all onto an EditText in one apply call;
 * setters called after apply have no effect until apply runs again.
 */
package com.dralatix.qmactivity.detailwidget.datamapper;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * What an input field shows and accepts.
 */
public class QMEditTextDataMapper {

    private final String mContentDescription;
    private final String mText;
    private final String mHint;
    private final boolean mSingleLine;
    private boolean mTextShouldRequestFocus;
    private boolean mPasswordMasked;
    /**
     * The variation defaults to normal text, so apply yields plain TYPE_CLASS_TEXT.
     */
    private int mInputType = InputType.TYPE_TEXT_VARIATION_NORMAL;
    /**
     * The keyboard action defaults to Done.
     */
    private int mImeOptions = EditorInfo.IME_ACTION_DONE;

    public QMEditTextDataMapper(String contentDescription, String text, String hint, boolean singleLine) {
        mContentDescription = contentDescription;
        mText = text;
        mHint = hint;
        mSingleLine = singleLine;
    }

    public void setTextShouldRequestFocus(boolean textShouldRequestFocus) {
        mTextShouldRequestFocus = textShouldRequestFocus;
    }

    public void setPasswordMasked(boolean passwordMasked) {
        mPasswordMasked = passwordMasked;
    }

    /**
     * @param inputType a variation of InputType.TYPE_CLASS_TEXT
     */
    public void setInputType(int inputType) {
        mInputType = inputType;
    }

    public void setImeOptions(int imeOptions) {
        mImeOptions = imeOptions;
    }

    public void apply(EditText editText) {
        editText.setContentDescription(mContentDescription);
        editText.setText(mText);
        editText.setHint(mHint);
        editText.setSingleLine(mSingleLine);
        // The class bit is always added, so callers pass only the variation.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | mInputType);
        // Masking comes after setInputType, which can replace the view's transformation method.
        if (mPasswordMasked) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setImeOptions(mImeOptions);
        // Focus is requested last, once the field is fully set up.
        if (mTextShouldRequestFocus) {
            editText.requestFocus();
        }
    }
}
