package com.dralatix.conference.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.logon.view.LogonFragment;
import com.dralatix.conference.logon.view.LogonFragmentActivity;
import com.dralatix.nsevents.R;
import com.dralatix.quickstart.configuration.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, against the server replacement, and prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartupFlowActivityTest {

    @Test
    public void launcherOpensLogonScreenForEventLevelLogon() throws Exception {
        TestApp.loadEvent(RuntimeEnvironment.getApplication(), "logonType", "Event Level");
        AppStartupFlowActivity launcher = Robolectric.buildActivity(AppStartupFlowActivity.class).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(LogonFragmentActivity.class.getName(), next.getComponent().getClassName());
        LogonFragmentActivity logon = Robolectric.buildActivity(LogonFragmentActivity.class, next).setup().get();
        assertTrue(logon.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof LogonFragment);

        StringBuilder screen = new StringBuilder("First screen: " + logon.getTitle());
        for (TextView view : TestApp.texts(logon.getWindow().getDecorView())) {
            screen.append("\n  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(view instanceof EditText ? view.getHint() : view.getText());
        }
        System.out.println(screen);
        assertTrue(screen.toString().contains("[Button] Log in"));
    }
}
