/*
 * Runs self sign-up for the email found under loginUsername in the arguments. initData builds the
 * form helper for that email and starts fetching the sign-up password rules. signUp checks the
 * names and validates the password locally against those rules, or against the component's
 * defaults if the rules have not arrived. It then creates the account and logs on with the
 * returned username and the typed password. Success marks the user as having logged in once and
 * closes with RESULT_OK; any failure shows a message.
 */
package com.dralatix.conference.logon.view;

import android.app.Activity;
import android.os.Bundle;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES;
import com.dralatix.qmactivity.detailwidget.QMDetailsViewFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates an account for the email with the server's password rules, then logs it on and
 * closes with RESULT_OK.
 */
public class SelfSignupFragment extends QMDetailsViewFragment {

    private QMLogonComponent mLogonComponent;
    private String mEmail;
    /**
     * Null until the rules callback runs, then whatever that callback passed.
     */
    private Map<P4SSW0RD_RULES, Integer> mRules;

    public static SelfSignupFragment newInstance(Bundle args) {
        SelfSignupFragment fragment = new SelfSignupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mLogonComponent = (QMLogonComponent) qmComponent;
        // The fragment must have arguments, since getArguments() is used without a null check.
        mEmail = getArguments().getString("loginUsername");
        mDetailViewFragmentHelper = mLogonComponent.getSelfSignupHelper(mEmail);
        mLogonComponent.getSelfSignupPasswordRules(new QMCallback<HashMap<P4SSW0RD_RULES, Integer>>() {
            @Override
            public void done(HashMap<P4SSW0RD_RULES, Integer> rules, Exception e) {
                mRules = rules;
            }
        });
    }

    /**
     * Sends nothing while a name is empty or the password breaks a rule; the broken rules show.
     */
    public void signUp(String firstName, String lastName, final String password, String passwordRepeat) {
        if (TextUtility.isEmpty(firstName) || TextUtility.isEmpty(lastName)) {
            return;
        }
        // Falls back to the component's default rules while the fetched rules are still null, so
        // validation never waits on the server.
        Map<P4SSW0RD_RULES, Integer> rules = mRules != null ? mRules : mLogonComponent.getDefaultDefinedRules();
        List<P4SSW0RD_RULES> violated = mLogonComponent.validatePassword(rules, password, passwordRepeat, mEmail);
        if (!violated.isEmpty()) {
            StringBuilder message = new StringBuilder(localer.getString(L.ALERT_PASSWORD_RULE_FAILURE_MESSAGE));
            for (P4SSW0RD_RULES rule : violated) {
                // Each violated rule adds a line with its localized text, filled with that rule's
                // value from the map; for example, a rule mapped to 8 is formatted with "8".
                message.append('\n').append(localer.getString(rule.getStringKey(), String.valueOf(rules.get(rule))));
            }
            showMessage(message.toString());
            return;
        }
        ActivityUtility.showProgressDialog(getChildFragmentManager(), localer.getString(L.ALERT_SENDING));
        mLogonComponent.createAccount(new QMCallback<HashMap<String, String>>() {
            @Override
            public void done(HashMap<String, String> account, Exception e) {
                if (e != null) {
                    // On a creation error the dialog is closed here, because the logon step that
                    // would otherwise close it never starts.
                    ActivityUtility.dismissProgressDialog(getChildFragmentManager());
                    showMessage(e.getMessage());
                    return;
                }
                // Logs on with the username from the returned account, not the email, and with the
                // password that passed validation.
                mLogonComponent.logOn(mContext, new QMCallback<Boolean>() {
                    @Override
                    public void done(Boolean result, Exception e) {
                        ActivityUtility.dismissProgressDialog(getChildFragmentManager());
                        if (result) {
                            mLogonComponent.setHasLoggedInOnce(true);
                            getActivity().setResult(Activity.RESULT_OK);
                            requestReturnToPreviousState();
                        } else {
                            showMessage(e == null ? null : e.getMessage());
                        }
                    }
                }, account.get("username"), password, true, null);
            }
        }, firstName, lastName, mEmail, password);
    }
}
