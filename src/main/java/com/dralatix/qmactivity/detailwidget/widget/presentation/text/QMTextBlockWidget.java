/*
 * Creates a TextView with the given text and then the given style, which must be non-null since
 * apply is called on it.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.widget.TextView;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicContext;

/**
 * A block of text.
 */
public class QMTextBlockWidget extends QMWidget {

    protected final TextView mTextView;

    public QMTextBlockWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, String text, QPicContext qPicContext, QMWidgetStyle widgetStyle) {
        super(context, qmContext, styleSheet);
        mTextView = new TextView(context);
        mTextView.setText(text);
        // The style is applied after the text, and only its set values change the view.
        widgetStyle.apply(mTextView);
        mView = mTextView;
    }
}
