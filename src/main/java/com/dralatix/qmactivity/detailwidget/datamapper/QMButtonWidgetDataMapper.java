/*
 * Writes a fixed text, then an optional style, onto a Button when apply is called.
 */
package com.dralatix.qmactivity.detailwidget.datamapper;

import android.widget.Button;

import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;

/**
 * A button's text and style.
 */
public class QMButtonWidgetDataMapper {

    private final String mText;
    private QMWidgetStyle mWidgetStyle;

    public QMButtonWidgetDataMapper(String text) {
        mText = text;
    }

    public void setWidgetStyle(QMWidgetStyle widgetStyle) {
        mWidgetStyle = widgetStyle;
    }

    public void apply(Button button) {
        button.setText(mText);
        // Without a style the button keeps its own look; the style is applied after the text.
        if (mWidgetStyle != null) {
            mWidgetStyle.apply(button);
        }
    }
}
