/*
 * Starts the launcher with event-level logon and follows it through the logon screen, the home
 * screen and logging out. Backing out of the logon screen leaves a home screen with a Log in
 * entry. Logging on through that entry removes the prompt from the home screen. The Logged in
 * entry opens an account screen whose Log out starts a new launcher, which at once asks for a
 * logon again. logOnAndReturn does the logon and pauses and resumes the launcher, so the home
 * screen is rebuilt from the new state.
 */
package com.dralatix.conference.start;

import static com.dralatix.quickstart.configuration.TestApp.click;
import static com.dralatix.quickstart.configuration.TestApp.find;
import static com.dralatix.quickstart.configuration.TestApp.type;
import static com.dralatix.quickstart.configuration.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does, against the server replacement, and prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartupFlowActivityTest {

    /** Logs ada on through the logon screen that the intent opens, and returns to the launcher. */
    private static View logOnAndReturn(Intent next, ActivityController<AppStartupFlowActivity> launcher) throws Exception {
        // The logon screen is built from the intent the launcher started, as Android would start
        // it.
        final LogonFragmentActivity logon = Robolectric.buildActivity(LogonFragmentActivity.class, next).setup().get();
        View root = logon.getWindow().getDecorView();
        type(root, "Username or email", "ada");
        type(root, "Password", "Engine#1843");
        click(root, "Log in");
        waitFor(logon::isFinishing);
        // Pausing and resuming makes the launcher refresh its home screen after the logon screen
        // has finished.
        return launcher.pause().resume().get().getWindow().getDecorView();
    }

    @Test
    public void launcherOpensLogonScreenForEventLevelLogon() throws Exception {
        TestApp.loadEvent(RuntimeEnvironment.getApplication(), "logonType", "Event Level");
        ActivityController<AppStartupFlowActivity> controller = Robolectric.buildActivity(AppStartupFlowActivity.class).setup();
        AppStartupFlowActivity launcher = controller.get();

        // With event-level logon, the launcher starts the logon screen for a result during setup.
        Intent next = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(LogonFragmentActivity.class.getName(), next.getComponent().getClassName());
        LogonFragmentActivity logon = Robolectric.buildActivity(LogonFragmentActivity.class, next).setup().get();
        assertTrue(logon.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof LogonFragment);

        StringBuilder screen = new StringBuilder("First screen: " + logon.getTitle());
        // EditTexts are listed by their hints, because their text is empty when the screen first
        // opens.
        for (TextView view : TestApp.texts(logon.getWindow().getDecorView())) {
            screen.append("\n  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(view instanceof EditText ? view.getHint() : view.getText());
        }
        System.out.println(screen);
        assertTrue(screen.toString().contains("[Button] Log in"));

        // Back on the logon screen leaves a home that leads to the log on
        logon.onBackPressed();
        View home = controller.pause().resume().get().getWindow().getDecorView();
        // Clearing the queue makes the next started activity the one that the Log in tap opens.
        shadowOf(launcher).clearNextStartedActivities();
        click(home, "Log in");
        home = logOnAndReturn(shadowOf(launcher).getNextStartedActivity(), controller);
        assertNull(find(home, TextView.class, "Please log in to use this feature."));

        // Logged on, the home leads back to the logon screen, also with self sign-up on, and to log out
        TestApp.loadEvent(RuntimeEnvironment.getApplication(), "logonType", "Event Level", "allowSelfSignUp", "true");
        click(home, "Logged in as ada");
        Intent account = shadowOf(launcher).getNextStartedActivityForResult().intent;
        LogonFragmentActivity accountScreen = Robolectric.buildActivity(LogonFragmentActivity.class, account).setup().get();
        click(accountScreen.getWindow().getDecorView(), "Log out");
        waitFor(accountScreen::isFinishing);

        // Logging out starts the launcher again; the restarted launcher opens the logon screen at
        // once and no longer shows the logged-in entry.
        AppStartupFlowActivity restarted = Robolectric.buildActivity(AppStartupFlowActivity.class, shadowOf(accountScreen).getNextStartedActivity()).setup().get();
        assertEquals(LogonFragmentActivity.class.getName(), shadowOf(restarted).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(find(restarted.getWindow().getDecorView(), TextView.class, "Logged in as ada"));
    }
}
