/*
 * Runs the password change screen. initData installs the component's shared helper as the detail
 * view helper. addContent gives that helper the logged-in username and then the password rules
 * once the component delivers them. Submitting sends the old and new passwords through the
 * component under a progress dialog. The callback then does one of three things: it shows the
 * error, it marks the violated rules and reports them, or it sets RESULT_OK and returns to the
 * previous state.
 */
package com.dralatix.conference.logon.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.detailwidget.QMDetailsViewFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Map;

/**
 * The password change screen, laid out by the component's PasswordChangeFragmentHelper with the
 * server's password rules. Closes with RESULT_OK once the password is changed.
 */
public class PasswordChangeFragment extends QMDetailsViewFragment {

    private QMLogonComponent mLogonComponent;
    private PasswordChangeFragmentHelper mHelper;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mLogonComponent = (QMLogonComponent) qmComponent;
        mHelper = mLogonComponent.getPasswordChangeFragmentHelper();
        // Both fields now hold the same helper object, so later calls on mHelper act on the helper
        // the base class was given.
        mDetailViewFragmentHelper = mHelper;
    }

    @Override
    protected void addContent(LinearLayout content) {
        super.addContent(content);
        mHelper.setUsername(qmQuickEvent.getQMUserManager().getUserUsername());
        mLogonComponent.getPasswordRules(new QMCallback<Map<P4SSW0RD_RULES, Integer>>() {
            @Override
            public void done(Map<P4SSW0RD_RULES, Integer> rules, Exception e) {
                // A failed fetch is only logged; setPasswordRulesList still runs with whatever
                // rules value the callback passed.
                if (e != null) {
                    QL.with(qmContext, this).w("Could not get the password rules: " + e.getMessage());
                }
                mHelper.setPasswordRulesList(rules);
            }
        });
    }

    /**
     * Does nothing when the fragment has no activity, since there is then no focused view to read.
     */
    protected void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            TextUtility.hideKeyboardFromTextView(activity.getCurrentFocus());
        }
    }

    protected void showPasswordUpdateFailureDialog(String message) {
        showMessage(message);
    }

    /**
     * Rules that the server finds violated are marked; the screen closes once changed.
     */
    protected void onSubmitNewPassword(String oldPassword, String newPassword) {
        ActivityUtility.showProgressDialog(getChildFragmentManager(), localer.getString(L.ALERT_SENDING));
        mLogonComponent.changePassword(mContext, new QMCallback<ArrayList<P4SSW0RD_RULES>>() {
            @Override
            public void done(ArrayList<P4SSW0RD_RULES> violatedRules, Exception e) {
                // The dialog is dismissed first on every outcome, before any message is shown.
                ActivityUtility.dismissProgressDialog(getChildFragmentManager());
                if (e != null) {
                    showPasswordUpdateFailureDialog(e.getMessage());
                } else if (!violatedRules.isEmpty()) {
                    mHelper.updateViolatedRules(violatedRules);
                    showPasswordUpdateFailureDialog(localer.getString(L.ALERT_PASSWORD_RULE_FAILURE_MESSAGE));
                } else {
                    // Reached only with no exception and an empty violation list, meaning the
                    // change was accepted; RESULT_OK tells the caller so.
                    getActivity().setResult(Activity.RESULT_OK);
                    requestReturnToPreviousState();
                }
            }
        }, oldPassword, newPassword);
    }
}
