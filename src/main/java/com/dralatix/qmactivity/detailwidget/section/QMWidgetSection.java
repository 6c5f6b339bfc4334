/*
 * Stacks widget views vertically in a LinearLayout whose last child is always a one-pixel divider.
 */
package com.dralatix.qmactivity.detailwidget.section;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.dralatix.qmactivity.detailwidget.widget.QMWidget;

/**
 * A column of widgets, closed by a divider line.
 */
public class QMWidgetSection implements QMWidgetSectionInterface {

    private final LinearLayout mLayout;
    private final View mDivider;

    public QMWidgetSection(Context context) {
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.LTGRAY);
        mLayout.addView(mDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    public void addWidget(QMWidget widget) {
        // Inserting at childCount - 1 keeps the divider last: with [w1, divider], a second widget
        // goes to index 1, giving [w1, w2, divider].
        mLayout.addView(widget.getView(), mLayout.getChildCount() - 1);
    }

    public void setDividerVisible(boolean visible) {
        // GONE, unlike INVISIBLE, also frees the divider's one pixel of height.
        mDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView() {
        return mLayout;
    }
}
