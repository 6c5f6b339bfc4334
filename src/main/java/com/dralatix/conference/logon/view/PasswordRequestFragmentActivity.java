/*
 * Hosts a password request fragment built from this activity's intent extras, which are passed on
 * unchanged.
 */
package com.dralatix.conference.logon.view;

import com.dralatix.qmactivity.QMToolbarFragmentActivity;

public class PasswordRequestFragmentActivity extends QMToolbarFragmentActivity {
    @Override
    protected void bindFragments() {
        setFragmentContent(PasswordRequestFragment.newInstance(getIntent().getExtras()));
    }
}
