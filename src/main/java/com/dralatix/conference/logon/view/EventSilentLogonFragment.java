/*
 * Starts a log on as soon as the fragment's data is set up, using the container user's username
 * and a null password, and shows only a logging-in text meanwhile. On success it marks the
 * component as having logged in once and returns RESULT_OK. On failure it shows the error, if any,
 * and stays on screen.
 */
package com.dralatix.conference.logon.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;

/**
 * Logs on to the event with the container's session, without a form, and closes with
 * RESULT_OK when done.
 */
public class EventSilentLogonFragment extends QMFragment {

    public static EventSilentLogonFragment newInstance(Bundle args) {
        EventSilentLogonFragment fragment = new EventSilentLogonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        final QMLogonComponent logonComponent = (QMLogonComponent) qmComponent;
        logonComponent.logOn(mContext, new QMCallback<Boolean>() {
            @Override
            public void done(Boolean result, Exception e) {
                // result is unboxed, so the callback must always pass a non-null Boolean.
                if (result) {
                    logonComponent.setHasLoggedInOnce(true);
                    getActivity().setResult(Activity.RESULT_OK);
                    requestReturnToPreviousState();
                } else {
                    showMessage(e == null ? null : e.getMessage());
                }
            }
        }, qmQuickEvent.getQMContainerUserManager().getUserUsername(), null, true, null);
    }

    @Override
    protected void addContent(LinearLayout content) {
        addText(content, localer.getString(L.LABEL_LOGGING_IN));
    }
}
