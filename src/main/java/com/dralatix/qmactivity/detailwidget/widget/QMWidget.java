/*
 * Holds a widget's context, event context, style sheet and view. Subclasses create mView in their
 * constructors, and setItemClick wires a QMWidgetAction to the view's clicks.
 */
package com.dralatix.qmactivity.detailwidget.widget;

import android.content.Context;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmstylesheet.QMStyleSheet;

/**
 * One element of a details screen around its view.
 */
public abstract class QMWidget {

    protected final Context mContext;
    protected final QMContext mQMContext;
    protected final QMStyleSheet mStyleSheet;
    /**
     * Set by each subclass constructor shown; setVisible and setItemClick dereference it.
     */
    protected View mView;

    public QMWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet) {
        mContext = context;
        mQMContext = qmContext;
        mStyleSheet = styleSheet;
    }

    public View getView() {
        return mView;
    }

    /**
     * @param visibility View.VISIBLE, INVISIBLE or GONE
     */
    public void setVisible(int visibility) {
        mView.setVisibility(visibility);
    }

    public void setItemClick(final QMWidgetAction<QMWidget> action) {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click may throw any Exception; it is caught and handed to QL with this widget,
                // so it does not leave onClick.
                try {
                    action.click(v, QMWidget.this);
                } catch (Exception e) {
                    QL.with(mQMContext, QMWidget.this).e("Widget action failed", e);
                }
            }
        });
    }
}
