/*
 * Tests the screen that asks the server to email a link to reset or create a password.
 * requestScreen opens it through a link on the logon screen and checks the request type passed in
 * the intent. submit types an email, taps Submit and returns the newest alert dialog. The tests
 * check which dialog each server answer produces and whether tapping OK closes the screen.
 */
package com.dralatix.conference.logon;

import static com.dralatix.quickstart.configuration.TestApp.click;
import static com.dralatix.quickstart.configuration.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dralatix.conference.logon.view.LogonFragmentActivity;
import com.dralatix.conference.logon.view.PasswordRequestFragmentActivity;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.configuration.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the request screen from the logon screen's link, which asks for the request type. */
    private PasswordRequestFragmentActivity requestScreen(String link, int requestType) throws Exception {
        QMQuickEvent event = TestApp.loadEvent(app);
        QMLogonComponent logon = (QMLogonComponent) event.getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
        LogonFragmentActivity activity = Robolectric.buildActivity(LogonFragmentActivity.class, logon.getMainViewIntent(app)).setup().get();
        click(activity.getWindow().getDecorView(), link);
        // Taking the intent removes it from the queue of started activities.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(requestType, request.getIntExtra("p4ssw0rdRequestType", 0));
        // The request screen gets the same intent, so it reads the same request type.
        return Robolectric.buildActivity(PasswordRequestFragmentActivity.class, request).setup().get();
    }

    private AlertDialog submit(PasswordRequestFragmentActivity activity, String email) throws Exception {
        // The dialog on screen before submitting is captured, so waitForAlert waits for a new one
        // and the old dialog is not returned.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        View root = activity.getWindow().getDecorView();
        type(root, "Email", email);
        click(root, "Submit");
        TestApp.waitForAlert(before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void knownEmailGetsSentDialogAndOkCloses() throws Exception {
        PasswordRequestFragmentActivity activity = requestScreen("Forgot password?", QMLogonComponent.RESET_P4SSW0RD);
        // Splitting the server log on the request path gives a number that grows with each request
        // logged, so comparing it before and after shows whether anything was sent.
        int requests = TestApp.serverLog().split("rpc/requestPassword").length;
        type(activity.getWindow().getDecorView(), "Email", "   ");
        click(activity.getWindow().getDecorView(), "Submit");
        // A blank email gives no dialog to wait for, so a fixed pause lets any request reach the
        // log before counting.
        Thread.sleep(200);
        assertEquals("a blank email sends nothing", requests, TestApp.serverLog().split("rpc/requestPassword").length);

        AlertDialog sent = submit(activity, "ada@example.com");
        assertEquals("Email sent", shadowOf(sent).getTitle().toString());
        assertEquals("We sent you an email to reset your password.\nPlease check your inbox.", shadowOf(sent).getMessage().toString());
        assertTrue(TestApp.serverLog().contains("password reset email sent to ada@example.com"));
        // OK on the sent dialog closes the request screen.
        click(sent.getWindow().getDecorView(), "OK");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverAnswersPickTheClashAndExternalDialogs() throws Exception {
        PasswordRequestFragmentActivity activity = requestScreen("Forgot password?", QMLogonComponent.RESET_P4SSW0RD);
        AlertDialog clash = submit(activity, "shared@example.com");
        assertEquals("This email address cannot be used for this request.", shadowOf(clash).getMessage().toString());
        click(clash.getWindow().getDecorView(), "OK");
        // The clash answer keeps the screen open, so another address can be tried.
        assertFalse("the clash dialog stays on the screen", activity.isFinishing());

        AlertDialog external = submit(activity, "edsger@example.com");
        assertEquals("This account logs on through an external service, which keeps its password.", shadowOf(external).getMessage().toString());
        click(external.getWindow().getDecorView(), "OK");
        // The external-service answer has nothing to retry, so OK closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createLinkAsksForCreateEmailAndUnknownEmailIsRefused() throws Exception {
        PasswordRequestFragmentActivity activity = requestScreen("No password yet?", QMLogonComponent.CREATE_P4SSW0RD);
        AlertDialog unknown = submit(activity, "nobody@example.com");
        // An email unknown to the server gets the generic failure text, and the screen stays open.
        assertEquals("The request failed. Please try again.", shadowOf(unknown).getMessage().toString());
        click(unknown.getWindow().getDecorView(), "OK");
        assertFalse(activity.isFinishing());

        assertEquals("We sent you an email to create your password.\nPlease check your inbox.", shadowOf(submit(activity, "grace@example.com")).getMessage().toString());
        // The same screen sends a create email, not a reset one, because of the request type that
        // the create link passed.
        assertTrue(TestApp.serverLog().contains("password create email sent to grace@example.com"));
    }
}
