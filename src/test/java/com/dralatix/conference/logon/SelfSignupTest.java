/*
 * Tests the email-first logon that appears when the event allows self sign-up. checkEmail loads
 * the event with that option, types an email and taps Next. An email the server does not know
 * leads to the sign-up screen, which checks the password against the server's rules before it
 * posts. A registered email shows the logon form in place, with the email filled in. The event
 * field is set by checkEmail and read afterwards to inspect the user manager.
 */
package com.dralatix.conference.logon;

import static com.dralatix.quickstart.configuration.TestApp.click;
import static com.dralatix.quickstart.configuration.TestApp.find;
import static com.dralatix.quickstart.configuration.TestApp.type;
import static com.dralatix.quickstart.configuration.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.dralatix.conference.logon.view.LogonFragmentActivity;
import com.dralatix.conference.logon.view.SignupFragmentActivity;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.configuration.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfSignupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private QMQuickEvent event;

    private LogonFragmentActivity checkEmail(String email) throws Exception {
        // Kept in the field so the test can check the logon state after sign-up.
        event = TestApp.loadEvent(app, "allowSelfSignUp", "true");
        QMLogonComponent logon = (QMLogonComponent) event.getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
        LogonFragmentActivity activity = Robolectric.buildActivity(LogonFragmentActivity.class, logon.getMainViewIntent(app)).setup().get();
        type(activity.getWindow().getDecorView(), "Email", email);
        click(activity.getWindow().getDecorView(), "Next");
        return activity;
    }

    @Test
    public void unknownEmailSignsUpAndLogsOn() throws Exception {
        // The time suffix keeps the address unknown to the server on each run, so the sign-up path
        // is taken.
        String email = "kathleen" + System.nanoTime() + "@example.com";
        final LogonFragmentActivity check = checkEmail(email);
        waitFor(() -> shadowOf(check).peekNextStartedActivityForResult() != null);
        SignupFragmentActivity screen = Robolectric.buildActivity(SignupFragmentActivity.class, shadowOf(check).getNextStartedActivityForResult().intent).setup().get();
        // The form checks passwords against rules it fetches; the test waits until the request is
        // logged, then pauses so the answer reaches the screen.
        waitFor(() -> TestApp.serverLog().contains("getPasswordRules"));
        Thread.sleep(300);
        View form = screen.getWindow().getDecorView();
        type(form, "First name", "Kathleen");
        type(form, "Last name", "Booth");
        type(form, "Password", "weak");
        type(form, "Repeat new password", "weak");
        click(form, "Sign up");
        // The alert lists each broken rule on its own line, so the length rule follows a newline.
        assertTrue(TestApp.waitForAlert(null).contains("\nAt least 8 characters"));
        // Local validation stops the sign-up before any attendee is posted.
        assertFalse("nothing sent", TestApp.serverLog().contains("postNewAttendee"));

        type(form, "Password", "Booth#Apex1");
        type(form, "Repeat new password", "Booth#Apex1");
        click(form, "Sign up");
        waitFor(screen::isFinishing);
        // A finished sign-up returns RESULT_OK and leaves the new user logged on, with the email
        // as the username.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(event.getQMUserManager().isUserLoggedIn());
        assertEquals(email, event.getQMUserManager().getUserUsername());
    }

    @Test
    public void registeredEmailShowsLogonFormWithUsername() throws Exception {
        LogonFragmentActivity check = checkEmail("ada@example.com");
        final View root = check.getWindow().getDecorView();
        waitFor(() -> find(root, EditText.class, "Username or email") != null);
        assertEquals("ada@example.com", find(root, EditText.class, "Username or email").getText().toString());
        // No activity is started: the logon form replaces the email step on the same screen.
        assertNull(shadowOf(check).getNextStartedActivity());
    }
}
