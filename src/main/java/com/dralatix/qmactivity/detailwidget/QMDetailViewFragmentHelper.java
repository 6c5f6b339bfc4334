/*
 * Gives a fragment the sections of widgets that make up its details screen. attachFragment records
 * the fragment, its activity as context and a style sheet, and a subclass builds the sections in
 * getWidgetSections. The add helpers use that state to create localized input fields and buttons
 * inside a section. attachFragment has to run first, because the helpers build views from
 * mContext.
 */
package com.dralatix.qmactivity.detailwidget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.datamapper.QMButtonWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.datamapper.QMEditTextDataMapper;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.widget.QMButtonWidget;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmactivity.detailwidget.widget.input.QMEditTextWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

/**
 * Builds the sections of a details screen for the fragment that it is attached to.
 */
public abstract class QMDetailViewFragmentHelper<F extends QMFragment> {

    protected QMQuickEvent mQuickEvent;
    protected QMContext mQMContext;
    protected QMLocaleManager mLocaler;
    protected Context mContext;
    protected QMStyleSheet mStyleSheet;
    protected F mFragment;

    public void attachFragment(F fragment, Bundle savedInstanceState) {
        mFragment = fragment;
        mContext = fragment.getActivity();
        mStyleSheet = new QMStyleSheet();
    }

    /**
     * qmObject may be null; QMDetailsViewFragment passes null.
     */
    public abstract ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet, QMObject qmObject, FragmentManager fragmentManager);

    /**
     * Adds a one-line input field whose hint is the key's text.
     */
    protected QMEditTextWidget addEditText(QMWidgetSection section, L hint, boolean password, String text) {
        QMEditTextWidget widget = new QMEditTextWidget(mContext, mQMContext, mStyleSheet, 0);
        // The key's text serves as both the content description and the hint, and the field is
        // single-line.
        QMEditTextDataMapper mapper = new QMEditTextDataMapper(mLocaler.getString(hint), text, mLocaler.getString(hint), true);
        mapper.setPasswordMasked(password);
        // apply ORs this with TYPE_CLASS_TEXT, giving 0x81 for a password field and 0x21 for an
        // email address field.
        mapper.setInputType(password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        widget.setDataMapper(mapper);
        section.addWidget(widget);
        return widget;
    }

    protected void addButton(QMWidgetSection section, L text, final Runnable action) {
        QMButtonWidget button = new QMButtonWidget(mContext, mQMContext, mStyleSheet);
        button.setDataMapper(new QMButtonWidgetDataMapper(mLocaler.getString(text)));
        // The widget passed to click is ignored; the Runnable runs on each click, and any
        // exception it throws is caught by QMWidget.setItemClick.
        button.setItemClick(new QMWidgetAction<QMWidget>(mContext, button) {
            @Override
            public void click(View v, QMWidget obj) {
                action.run();
            }
        });
        section.addWidget(button);
    }
}
