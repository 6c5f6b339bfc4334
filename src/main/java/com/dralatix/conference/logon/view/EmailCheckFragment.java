/*
 * Asks the server how many accounts use the email typed on the screen that EmailCheckHelper
 * builds. A count above zero swaps in the logon form and passes the email as "loginUsername". A
 * count of zero opens self sign-up for a result, and a successful sign-up closes this screen with
 * RESULT_OK too.
 */
package com.dralatix.conference.logon.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;
import com.dralatix.qmactivity.detailwidget.QMDetailsViewFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * First step when self sign-up is allowed: a registered email goes on to the logon form, an
 * unknown one to self sign-up.
 */
public class EmailCheckFragment extends QMDetailsViewFragment {

    /**
     * Used only to recognise the sign-up result in onActivityResult, so it must differ from any
     * other request code this fragment starts.
     */
    private static final int SIGNUP_REQUEST_CODE = 555;

    private QMLogonComponent mLogonComponent;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mLogonComponent = (QMLogonComponent) qmComponent;
        mDetailViewFragmentHelper = mLogonComponent.getEmailCheckHelper();
    }

    public void checkEmail(final String email) {
        // An empty email or no connection returns without sending a request.
        if (TextUtility.isEmpty(email) || !ActivityUtility.isOnlineForAction(mContext)) {
            return;
        }
        ActivityUtility.showProgressDialog(getChildFragmentManager(), localer.getString(L.ALERT_SENDING));
        mLogonComponent.getRegisteredUsername(new QMCallback<Integer>() {
            @Override
            public void done(Integer count, Exception e) {
                // Dismissed first, so the dialog closes on both error and success.
                ActivityUtility.dismissProgressDialog(getChildFragmentManager());
                if (e != null) {
                    showMessage(e.getMessage());
                    return;
                }
                // Copies this screen's arguments so the added keys leave them unchanged;
                // getArguments must not be null here.
                Bundle args = new Bundle(getArguments());
                // For example, a count of 2 goes to the logon form and a count of 0 to sign-up.
                if (count > 0) {
                    args.putBoolean("userExists", true);
                    args.putString("loginUsername", email);
                    ((QMToolbarFragmentActivity) getActivity()).setFragmentContent(mLogonComponent.getLogonFragment(args));
                } else {
                    startActivityForResult(mLogonComponent.getSignupIntent(mContext, email, args), SIGNUP_REQUEST_CODE);
                }
            }
        }, email);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGNUP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            requestReturnToPreviousState();
        }
    }
}
