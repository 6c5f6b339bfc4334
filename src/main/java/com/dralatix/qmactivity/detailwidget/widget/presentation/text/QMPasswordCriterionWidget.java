/*
 * Shows a password rule's text and redraws it whenever the text or the pass state changes. mPassed
 * is null before any check and otherwise picks the prefix and colour.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Color;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicContext;

/**
 * A password rule, marked passed (green tick) or failed (red cross) once checked.
 */
public class QMPasswordCriterionWidget extends QMTextBlockWidget {

    /**
     * Kept apart from the TextView, whose text carries the mark prefix.
     */
    private String mText;
    private Boolean mPassed;

    public QMPasswordCriterionWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, String text, QPicContext qPicContext, QMWidgetStyle widgetStyle) {
        super(context, qmContext, styleSheet, text, qPicContext, widgetStyle);
        mText = text;
    }

    public void hasPassed(boolean passed) {
        mPassed = passed;
        show();
    }

    /**
     * @param isInitialUpdate true to clear the mark, as before any check
     */
    public void updateText(String text, boolean isInitialUpdate) {
        mText = text;
        if (isInitialUpdate) {
            // Otherwise the last mark stays: after hasPassed(false), updateText(t, false) shows
            // the cross and red colour beside t.
            mPassed = null;
        }
        show();
    }

    private void show() {
        if (mPassed == null) {
            mTextView.setText(mText);
            // An unchecked rule uses the same body colour as other text.
            mTextView.setTextColor(mStyleSheet.getBodyTextColor());
        } else {
            mTextView.setText((mPassed ? "\u2713 " : "\u2717 ") + mText);
            mTextView.setTextColor(mPassed ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0xC6, 0x28, 0x28));
        }
    }
}
