/*
 * Keeps the context and widget for a click handler; click may throw, and QMWidget.setItemClick
 * catches what it throws.
 */
package com.dralatix.qmactivity.detailwidget.action;

import android.content.Context;
import android.view.View;

/**
 * What a click on a widget does.
 */
public abstract class QMWidgetAction<W> {

    protected final Context mContext;
    protected final W mWidget;

    public QMWidgetAction(Context context, W widget) {
        mContext = context;
        mWidget = widget;
    }

    public abstract void click(View v, W obj) throws Exception;
}
