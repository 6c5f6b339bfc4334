package com.dralatix.conference.logon.view;

import com.dralatix.qmactivity.QMToolbarFragmentActivity;

/**
 * Hosts a new PasswordChangeFragment each time fragments are bound.
 */
public class PasswordChangeFragmentActivity extends QMToolbarFragmentActivity {
    @Override
    protected void bindFragments() {
        PasswordChangeFragment fragment = new PasswordChangeFragment();
        // Only a forced change hands its extras on; without arguments the helper shows the old
        // password field.
        if (getIntent().hasExtra("p4ssw0rdResetForced")) {
            // When the flag is present, all the extras are passed on, not just the flag.
            fragment.setArguments(getIntent().getExtras());
        }
        setFragmentContent(fragment);
    }
}
