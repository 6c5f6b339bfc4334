package com.dralatix.conference.logon.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.logon.service.LogonNetworkHelper;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;
import com.dralatix.qmactivity.detailwidget.QMDetailsViewFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * The logon screen, laid out by the component's LogonFragmentHelper. Closes with RESULT_OK once
 * the user is logged on.
 */
public class LogonFragment extends QMDetailsViewFragment {

    private QMLogonComponent mLogonComponent;

    public static LogonFragment newInstance(Bundle args) {
        LogonFragment fragment = new LogonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mLogonComponent = (QMLogonComponent) qmComponent;
    }

    /**
     * Sends nothing when a field is empty or the device is offline.
     */
    public void logIn(String username, String password) {
        if (TextUtility.isEmpty(username) || TextUtility.isEmpty(password) || !ActivityUtility.isOnlineForAction(mContext)) {
            return;
        }
        ActivityUtility.showProgressDialog(getChildFragmentManager(), localer.getString(L.LABEL_LOGGING_IN));
        // The password goes into the callback because a forced change needs the old one.
        mLogonComponent.logOn(mContext, getLogInCallback(password), username, password, true, null);
    }

    /**
     * Once a fingerprint is recognised, logs on with the stored username and encrypted password.
     */
    public void fingerprintLogOn() {
        // A new signal on each call that is never kept, so nothing here cancels the scan. No
        // crypto object is passed.
        FingerprintManagerCompat.from(mContext).authenticate(null, 0, new CancellationSignal(), new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                ActivityUtility.showProgressDialog(getChildFragmentManager(), localer.getString(L.LABEL_LOGGING_IN));
                // A null password means that a forced change after a fingerprint log on starts
                // without the old password.
                mLogonComponent.logOnWithEncryptedPassword(getLogInCallback(null), mLogonComponent.getFingerprintUserName(mContext),
                        mLogonComponent.getFingerprintEncryptedP4ssw0rd(mContext), true, LogonNetworkHelper.TYPE.QP);
            }
        }, null);
    }

    /**
     * After a log on: the forced password change, then the same steps as without one.
     */
    private QMCallback<Boolean> getLogInCallback(final String password) {
        // Read when the callback is made, so the step does not follow a change to the container
        // flag during the log on.
        final boolean containerStep = qmQuickEvent.isContainerLogin() && !qmQuickEvent.getQMContainerUserManager().getUserContainerLoggedIn();
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean result, Exception e) {
                // Dismissed first, whatever the outcome.
                ActivityUtility.dismissProgressDialog(getChildFragmentManager());
                if (!result) {
                    // With no exception the message is null.
                    showMessage(e == null ? null : e.getMessage());
                } else if (qmQuickEvent.getQMUserManager().getNeedChangePassword()) {
                    // Kept with the screen's saved state, which a rebuilt screen gets back
                    getArguments().putBoolean("containerStep", containerStep);
                    Intent intent = mLogonComponent.getPasswordChangeIntent(mContext);
                    intent.putExtra("p4ssw0rdResetForced", true);
                    intent.putExtra("oldp4ssw0rd", password);
                    startActivityForResult(intent, QMLogonComponent.PASSWORD_CHANGE_REQUEST_CODE);
                } else {
                    continueLogOn(containerStep);
                }
            }
        };
    }

    /**
     * The event step of a container log on, the fingerprint opt-in once, or the end of this screen.
     */
    private void continueLogOn(boolean containerStep) {
        if (containerStep) {
            // Once the component has stored the container user's name, which the event step sends
            mView.post(new Runnable() {
                @Override
                public void run() {
                    ((QMToolbarFragmentActivity) getActivity()).setFragmentContent(mLogonComponent.getQuickEventSilentLoginFragment(getActivity()));
                }
            });
        } else {
            // Marked before the opt-in, so it holds even if the user leaves that screen.
            mLogonComponent.setHasLoggedInOnce(true);
            // The opt-in shows only until it has been seen. After it, this screen closes whatever
            // the result.
            if (mLogonComponent.isFingerprintAuthAvailable(mContext) && !mLogonComponent.hasSeenFingerprintOptin()) {
                startActivityForResult(mLogonComponent.getFingerprintDetailIntent(mContext), QMLogonComponent.OPTIN_FIRST_TIME_LOAD_REQUEST_CODE);
            } else {
                finishLoggedOn();
            }
        }
    }

    /**
     * The only place that gives this screen's caller RESULT_OK.
     */
    private void finishLoggedOn() {
        getActivity().setResult(Activity.RESULT_OK);
        requestReturnToPreviousState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, cancel included, ends the log on, which had already succeeded.
        if (requestCode == QMLogonComponent.OPTIN_FIRST_TIME_LOAD_REQUEST_CODE) {
            finishLoggedOn();
        } else if (requestCode == QMLogonComponent.PASSWORD_CHANGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The forced change is done: the log on goes on from the step that it began in
            continueLogOn(getArguments().getBoolean("containerStep"));
        }
    }

    /**
     * @param requestType QMLogonComponent.CREATE_P4SSW0RD or RESET_P4SSW0RD
     */
    public void requestPassword(int requestType) {
        Intent intent = mLogonComponent.getPasswordRequestIntent(mContext);
        // The extra tells the request screen whether to create or reset.
        intent.putExtra("p4ssw0rdRequestType", requestType);
        startActivityForResult(intent, QMLogonComponent.PASSWORD_REQUEST_REQUEST_CODE);
    }

    public void changePassword() {
        // Started without a request code or the forced flag, so nothing here follows its result.
        startActivity(mLogonComponent.getPasswordChangeIntent(mContext));
    }

    /**
     * Logs out on the server and here, then restarts the app at the log on step.
     */
    public void logOut() {
        ActivityUtility.showProgressDialog(getChildFragmentManager(), localer.getString(L.ALERT_SENDING));
        mLogonComponent.logOutRPC(mContext, new QMCallback<Boolean>() {
            @Override
            public void done(Boolean result, Exception e) {
                // The app restarts on any outcome, server errors included.
                ActivityUtility.dismissProgressDialog(getChildFragmentManager());
                startActivity(mLogonComponent.getIntentAfterLogout(mContext));
                requestReturnToPreviousState();
            }
        });
    }
}
