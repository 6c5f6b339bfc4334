/*
 * Hosts a fingerprint detail fragment in a toolbar activity. The fragment is built from the
 * launching intent's extras, and the screen turns off up navigation and ignores back presses.
 */
package com.dralatix.conference.logon.view.fingerprint;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.nsevents.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;

public class FingerprintDetailsFragmentActivity extends QMToolbarFragmentActivity {

    private QMFragment mFragment;

    @Override
    protected int getActivityLayout() {
        return R.layout.list_fragment_activity_basic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void bindFragments() {
        // The cast requires the injected component to be a QMLogonComponent; the intent extras
        // pass straight to its fragment factory.
        mFragment = ((QMLogonComponent)qmComponent).getFingerprintDetailFragment(getIntent().getExtras());
        // When no fragment is returned, a warning is logged and no content is set.
        if (mFragment != null) {
            setFragmentContent(mFragment);
        } else {
            QL.with(qmContext, this).w("Activity does not have a details fragment.");
        }
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        ActionBar ab = getSupportActionBar();
        // Up and home buttons are switched off only when an action bar exists and is showing.
        if (ab != null && ab.isShowing()) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
        }
    }

    @Override
    protected void styleViews() {
        
    }

    @Override
    protected void bindContents() {
        // Replaces mFragment with the QMFragment currently placed as content.
        mFragment = getCurrentFragmentContent(QMFragment.class);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
