/*
 * Lays out the email check screen as one widget section with an email field and a next button. The
 * button trims the field's text and passes it to the owning EmailCheckFragment's checkEmail, which
 * does the server check.
 */
package com.dralatix.conference.logon.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.widget.input.QMEditTextWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

/**
 * Builds the email check screen: the email field and its next button.
 */
public class EmailCheckHelper extends QMDetailViewFragmentHelper<EmailCheckFragment> {

    public EmailCheckHelper(QMQuickEvent quickEvent, QMLogonComponent logonComponent) {
        mQuickEvent = quickEvent;
        mQMContext = quickEvent.getQMContext();
        mLocaler = quickEvent.getLocaler();
    }

    @Override
    public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet, QMObject qmObject, FragmentManager fragmentManager) {
        ArrayList<QMWidgetSectionInterface> sections = new ArrayList<QMWidgetSectionInterface>();
        QMWidgetSection section = new QMWidgetSection(mContext);
        // final, so the button's Runnable can read the field's current text at click time.
        final QMEditTextWidget email = addEditText(section, L.LABEL_EMAIL_WATERMARK, false, "");
        addButton(section, L.BUTTON_NEXT, new Runnable() {
            @Override
            public void run() {
                mFragment.checkEmail(email.getText().trim());
            }
        });
        // A single section, so the list always has exactly one entry.
        sections.add(section);
        return sections;
    }
}
