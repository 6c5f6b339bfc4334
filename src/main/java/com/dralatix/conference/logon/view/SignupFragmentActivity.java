/*
 * Hosts the self sign-up fragment that the logon component builds from this activity's intent
 * extras.
 */
package com.dralatix.conference.logon.view;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;

public class SignupFragmentActivity extends QMToolbarFragmentActivity {
    @Override
    protected void bindFragments() {
        setFragmentContent(((QMLogonComponent) qmComponent).getSelfSignupFragment(getIntent().getExtras()));
    }
}
