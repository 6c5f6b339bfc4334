/*
 * Builds the single widget section of the logon fragment, choosing its content from the user
 * manager's login state each time the sections are requested. Every button hands its action to the
 * attached LogonFragment through mFragment, read only when clicked, so this helper holds no login
 * logic itself. The logon component decides which optional buttons appear: password reset and
 * create when it allows password reset, and fingerprint logon when the device supports it and the
 * user opted in.
 */
package com.dralatix.conference.logon.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.core.database.QMObject;
import com.dralatix.nsevents.R;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmactivity.detailwidget.widget.input.QMEditTextWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMTextBlockWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

/**
 * Builds the logon screen: the form while nobody is logged in, else the user with the password
 * change and log out actions.
 */
public class LogonFragmentHelper extends QMDetailViewFragmentHelper<LogonFragment> {

    /**
     * The source of the password reset and fingerprint settings that decide which optional buttons
     * are added.
     */
    private final QMLogonComponent mLogonComponent;

    /**
     * Fills the inherited fields that getWidgetSections reads, such as mLocaler for the logged-in
     * label and mQMContext for the text block.
     */
    public LogonFragmentHelper(QMQuickEvent quickEvent, QMLogonComponent logonComponent) {
        mQuickEvent = quickEvent;
        mQMContext = quickEvent.getQMContext();
        mLocaler = quickEvent.getLocaler();
        mLogonComponent = logonComponent;
    }

    /**
     * Reads the inherited mContext and mStyleSheet rather than the context and style sheet
     * parameters, so those fields must already hold values when this runs.
     */
    @Override
    public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet, QMObject qmObject, FragmentManager fragmentManager) {
        ArrayList<QMWidgetSectionInterface> sections = new ArrayList<QMWidgetSectionInterface>();
        QMWidgetSection section = new QMWidgetSection(mContext);
        QMUserManager userManager = mQuickEvent.getQMUserManager();
        if (userManager.isUserLoggedIn()) {
            QMWidgetStyle style = new QMWidgetStyle().setTextSize(mContext.getResources().getInteger(R.integer.normal_text_size))
                    .setTextAlignment(Gravity.START).setTextColor(mStyleSheet.getTitleColor());
            section.addWidget(new QMTextBlockWidget(mContext, mQMContext, mStyleSheet, mLocaler.getString(L.LABEL_LOGGED_IN_AS, userManager.getUserUsername()),
                    mQuickEvent.getQPicContext(), style));
            addButton(section, L.BUTTON_CHANGE_PASSWORD, new Runnable() {
                @Override
                public void run() {
                    mFragment.changePassword();
                }
            });
            addButton(section, L.BUTTON_LOGOUT, new Runnable() {
                @Override
                public void run() {
                    mFragment.logOut();
                }
            });
        } else {
            // Arguments may be absent, and then the username field starts empty; with arguments
            // but no loginUsername key it also falls back to an empty string.
            Bundle args = mFragment.getArguments();
            final QMEditTextWidget username = addEditText(section, L.LABEL_USERNAME_WATERMARK, false, args == null ? "" : args.getString("loginUsername", ""));
            final QMEditTextWidget password = addEditText(section, L.LABEL_PASSWORD_WATERMARK, true, "");
            addButton(section, L.LABEL_LOGIN, new Runnable() {
                @Override
                public void run() {
                    // Only the username is trimmed; the password goes on exactly as typed, spaces
                    // included.
                    mFragment.logIn(username.getText().trim(), password.getText());
                }
            });
            // Both request buttons call requestPassword and differ only in the mode constant they
            // hand on.
            if (mLogonComponent.getAllowPasswordReset()) {
                addButton(section, L.LABEL_FORGOT_PASSWORD, new Runnable() {
                    @Override
                    public void run() {
                        mFragment.requestPassword(QMLogonComponent.RESET_P4SSW0RD);
                    }
                });
                addButton(section, L.LABEL_CREATE_PASSWORD, new Runnable() {
                    @Override
                    public void run() {
                        mFragment.requestPassword(QMLogonComponent.CREATE_P4SSW0RD);
                    }
                });
            }
            // The fingerprint button needs both device support and the user's opt-in; if either is
            // missing, the button is left out.
            if (mLogonComponent.isFingerprintAuthAvailable(mContext) && mLogonComponent.isFingerprintOptin(mContext)) {
                addButton(section, L.LABEL_FINGERPRINT_LOGIN, new Runnable() {
                    @Override
                    public void run() {
                        mFragment.fingerprintLogOn();
                    }
                });
            }
        }
        // Exactly one section is returned in either state.
        sections.add(section);
        return sections;
    }
}
