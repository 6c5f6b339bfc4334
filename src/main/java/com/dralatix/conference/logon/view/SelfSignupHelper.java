/*
 * Builds the sign-up form for a fixed email: a disabled email field showing it, first and last
 * name fields, and two masked password fields. When clicked, the sign-up button reads all four
 * editable fields and hands them to the attached SelfSignupFragment's signUp, which does the
 * checking.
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
 * Builds the sign-up form for the email: names, password and its repeat.
 */
public class SelfSignupHelper extends QMDetailViewFragmentHelper<SelfSignupFragment> {

    /**
     * Set once in the constructor and only shown, never editable.
     */
    private final String mEmail;

    public SelfSignupHelper(QMQuickEvent quickEvent, QMLogonComponent logonComponent, String email) {
        mQuickEvent = quickEvent;
        mQMContext = quickEvent.getQMContext();
        mLocaler = quickEvent.getLocaler();
        mEmail = email;
    }

    @Override
    public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet, QMObject qmObject, FragmentManager fragmentManager) {
        ArrayList<QMWidgetSectionInterface> sections = new ArrayList<QMWidgetSectionInterface>();
        QMWidgetSection section = new QMWidgetSection(mContext);
        // The email is shown but disabled, since the fragment signs up with its own copy of the
        // email and never reads this field.
        addEditText(section, L.LABEL_EMAIL_WATERMARK, false, mEmail).getView().setEnabled(false);
        final QMEditTextWidget firstName = addEditText(section, L.LABEL_FIRST_NAME_WATERMARK, false, "");
        final QMEditTextWidget lastName = addEditText(section, L.LABEL_LAST_NAME_WATERMARK, false, "");
        final QMEditTextWidget password = addEditText(section, L.LABEL_PASSWORD_WATERMARK, true, "");
        final QMEditTextWidget passwordRepeat = addEditText(section, L.LABEL_REENTER_PASSWORD_WATERMARK, true, "");
        addButton(section, L.BUTTON_SIGNUP, new Runnable() {
            @Override
            public void run() {
                // The names are trimmed, but both passwords are passed as typed, so the fragment's
                // validation sees them exactly as entered.
                mFragment.signUp(firstName.getText().trim(), lastName.getText().trim(), password.getText(), passwordRepeat.getText());
            }
        });
        sections.add(section);
        return sections;
    }
}
