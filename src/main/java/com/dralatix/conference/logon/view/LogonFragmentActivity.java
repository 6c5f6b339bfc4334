package com.dralatix.conference.logon.view;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;

/**
 * Shows the logon component's detail fragment: the logon form, or the email check first when
 * self sign-up is allowed.
 */
public class LogonFragmentActivity extends QMToolbarFragmentActivity {
    @Override
    protected void bindFragments() {
        // qmComponent must be the logon component, or the cast throws; no detail object is passed.
        setFragmentContent(((QMLogonComponent) qmComponent).getDetailFragment(this, null));
    }
}
