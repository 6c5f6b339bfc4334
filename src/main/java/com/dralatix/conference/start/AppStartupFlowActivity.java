package com.dralatix.conference.start;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.qmactivity.MultiEventManagerAccessor;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The launcher: loads the container event with its components and shows its name. Opens the
 * logon screen when the step QuickEventLogin is asked for, or when the event needs a log on and
 * nobody is logged in.
 */
public class AppStartupFlowActivity extends AppCompatActivity {

    private static final int LOGON_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMQuickEvent quickEvent = new MultiEventManagerAccessor(this).getMultiEventManager().loadContainerQuickEvent(this);
        TextView home = new TextView(this);
        home.setGravity(Gravity.CENTER);
        home.setText(quickEvent.getAppShortName());
        setContentView(home);

        QMLogonComponent logon = (QMLogonComponent) quickEvent.getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
        String step = getIntent().getStringExtra(QMBundleKeys.STARTUP_SEQUENCE_STEP_NAME);
        if (savedInstanceState == null && logon != null && (AppStartupEvents.QuickEventLogin.name().equals(step)
                || (logon.getLogonType().requiresAuthentication() && !quickEvent.getQMUserManager().isUserLoggedIn()))) {
            startActivityForResult(logon.getMainViewIntent(this), LOGON_REQUEST_CODE);
        }
    }
}
