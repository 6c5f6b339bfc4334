/*
 * Wraps an EditText that is either created plainly or inflated from a layout, coloured with the
 * style sheet's body text colour, and configured by a QMEditTextDataMapper.
 */
package com.dralatix.qmactivity.detailwidget.widget.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMEditTextDataMapper;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;

public class QMEditTextWidget extends QMWidget {

    private final EditText mEditText;

    /**
     * @param layoutId a layout whose root is an EditText, or 0 for a plain one
     */
    public QMEditTextWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, int layoutId) {
        super(context, qmContext, styleSheet);
        // Inflating with a null root drops the layout root's layout parameters, and a root that is
        // not an EditText fails the cast.
        mEditText = layoutId == 0 ? new EditText(context) : (EditText) LayoutInflater.from(context).inflate(layoutId, null);
        mEditText.setTextColor(styleSheet.getBodyTextColor());
        mView = mEditText;
    }

    public void setDataMapper(QMEditTextDataMapper dataMapper) {
        dataMapper.apply(mEditText);
    }

    public String getText() {
        // An empty field gives an empty string.
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void requestFocus() {
        mEditText.requestFocus();
    }
}
