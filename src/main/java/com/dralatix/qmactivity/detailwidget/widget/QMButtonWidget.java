/*
 * Wraps a plain Button; setDataMapper writes the mapper onto it right away and keeps no reference,
 * so later mapper changes do not reach the button.
 */
package com.dralatix.qmactivity.detailwidget.widget;

import android.content.Context;
import android.widget.Button;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMButtonWidgetDataMapper;
import com.dralatix.qmstylesheet.QMStyleSheet;

public class QMButtonWidget extends QMWidget {

    public QMButtonWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet) {
        super(context, qmContext, styleSheet);
        mView = new Button(context);
    }

    public void setDataMapper(QMButtonWidgetDataMapper dataMapper) {
        dataMapper.apply((Button) mView);
    }
}
