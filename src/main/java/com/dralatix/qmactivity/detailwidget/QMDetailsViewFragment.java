/*
 * Fills the fragment's content column with the views of the sections its helper builds, passing no
 * data object and the child fragment manager.
 */
package com.dralatix.qmactivity.detailwidget;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmstylesheet.QMStyleSheet;

/**
 * A screen made of the sections of its helper, by default the component's
 * getDetailFragmentInterface().
 */
public class QMDetailsViewFragment extends QMFragment {

    protected QMDetailViewFragmentHelper mDetailViewFragmentHelper;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mDetailViewFragmentHelper = qmComponent.getDetailFragmentInterface();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void addContent(LinearLayout content) {
        // The helper is re-attached on every addContent call, with no saved state, before it
        // builds the sections.
        mDetailViewFragmentHelper.attachFragment(this, null);
        // A fresh QMStyleSheet is passed here; it returns the same colours as the helper's own
        // instance.
        for (Object section : mDetailViewFragmentHelper.getWidgetSections(mContext, new QMStyleSheet(), null, getChildFragmentManager())) {
            content.addView(((QMWidgetSectionInterface) section).getView());
        }
    }
}
