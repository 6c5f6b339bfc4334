package com.dralatix.conference.start;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.nsevents.R;
import com.dralatix.qmactivity.MultiEventManagerAccessor;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

/**
 * The launcher: loads the container event with its components and shows its name. Opens the
 * logon screen when the step QuickEventLogin is asked for, or when the event needs a log on and
 * nobody is logged in. Offers the logon screen while someone is logged in, else the logon
 * component's main fragment.
 */
public class AppStartupFlowActivity extends AppCompatActivity {

    /**
     * Both logon launches use this code. The screen is refreshed in onResume when the logon screen
     * closes.
     */
    private static final int LOGON_REQUEST_CODE = 1;

    private QMQuickEvent mQuickEvent;
    private QMLogonComponent mLogon;
    private Button mAccount;
    private FrameLayout mMainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQuickEvent = new MultiEventManagerAccessor(this).getMultiEventManager().loadContainerQuickEvent(this);
        // Null when the event has no logon component; then no fragment or logon screen is started.
        mLogon = (QMLogonComponent) mQuickEvent.getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
        LinearLayout home = new LinearLayout(this);
        home.setOrientation(LinearLayout.VERTICAL);
        home.setGravity(Gravity.CENTER);
        TextView name = new TextView(this);
        name.setText(mQuickEvent.getAppShortName());
        home.addView(name);
        mAccount = new Button(this);
        mAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the logon screen with "userExists" set to true.
                startActivityForResult(mLogon.getMainViewIntent(AppStartupFlowActivity.this).putExtra("userExists", true), LOGON_REQUEST_CODE);
            }
        });
        home.addView(mAccount);
        mMainFragment = new FrameLayout(this);
        // The id lets the transaction below place the main fragment in this frame.
        mMainFragment.setId(R.id.fragment_content);
        home.addView(mMainFragment);
        setContentView(home);

        String step = getIntent().getStringExtra(QMBundleKeys.STARTUP_SEQUENCE_STEP_NAME);
        // Only on a fresh start. After recreation the logon screen is not reopened and no second
        // fragment is added.
        if (savedInstanceState == null && mLogon != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, mLogon.getMainFragment(null)).commit();
            // An explicit QuickEventLogin step opens the logon screen even when someone is logged
            // in.
            if (AppStartupEvents.QuickEventLogin.name().equals(step) || (mLogon.getLogonType().requiresAuthentication() && !mQuickEvent.getQMUserManager().isUserLoggedIn())) {
                startActivityForResult(mLogon.getMainViewIntent(this), LOGON_REQUEST_CODE);
            }
        }
    }

    /** Shows the log on state, also once the logon screen has closed. */
    @Override
    protected void onResume() {
        super.onResume();
        QMUserManager user = mQuickEvent.getQMUserManager();
        // Without a logon component this is false, so the button is hidden and the frame is shown.
        boolean loggedIn = mLogon != null && user.isUserLoggedIn();
        mAccount.setText(mQuickEvent.getLocaler().getString(L.LABEL_LOGGED_IN_AS, user.getUserUsername()));
        mAccount.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // The account button and the main frame are never visible together.
        mMainFragment.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }
}
