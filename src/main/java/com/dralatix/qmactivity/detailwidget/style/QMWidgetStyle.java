/*
 * Collects optional text-view styling through chainable setters, and apply writes only the values
 * that were set.
 */
package com.dralatix.qmactivity.detailwidget.style;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text size (sp), alignment, colour, width and layout of a widget; unset values keep the view's.
 */
public class QMWidgetStyle {

    /**
     * A plain int, so zero (the default) or any negative size means unset.
     */
    private int mTextSize;
    /**
     * Boxed so that null means unset while zero stays a valid value.
     */
    private Integer mTextAlignment;
    private Integer mTextColor;
    private boolean mIsNarrowWidget;
    private ViewGroup.LayoutParams mLayoutParams;

    public QMWidgetStyle setTextSize(int textSize) {
        mTextSize = textSize;
        return this;
    }

    public QMWidgetStyle setTextAlignment(int gravity) {
        mTextAlignment = gravity;
        return this;
    }

    public QMWidgetStyle setTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public QMWidgetStyle setIsNarrowWidget(boolean isNarrowWidget) {
        mIsNarrowWidget = isNarrowWidget;
        return this;
    }

    public QMWidgetStyle setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
        return this;
    }

    public void apply(TextView view) {
        if (mTextSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        }
        if (mTextAlignment != null) {
            // The value is a Gravity, applied with setGravity.
            view.setGravity(mTextAlignment);
        }
        if (mTextColor != null) {
            view.setTextColor(mTextColor);
        }
        if (mIsNarrowWidget) {
            // Both minimums are cleared, since TextView's minimum width and View's minimum width
            // each keep the view from shrinking.
            view.setMinWidth(0);
            view.setMinimumWidth(0);
        }
        if (mLayoutParams != null) {
            view.setLayoutParams(mLayoutParams);
        }
    }
}
