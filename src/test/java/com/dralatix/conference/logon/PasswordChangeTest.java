/*
 * Drives the logon component's password change under Robolectric, against the test server that
 * TestApp loads. The first test goes from a logon that the server marks as needing a change,
 * through the change screen and back to a finished logon. It then checks the server's own rule
 * answer and which password logs on afterwards. The second test calls validatePassword directly
 * with a map of rule levels. Both tests read asynchronous results through the shared outcome slot
 * that record() fills, so each call needs a waitFor on that slot before the next record() clears
 * it.
 */
package com.dralatix.conference.logon;

import static com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES.cannotContainUserName;
import static com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES.matches;
import static com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES.minLength;
import static com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES.oneDigit;
import static com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES.oneLowerCase;
import static com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES.oneSpecialCharacter;
import static com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES.oneUpperCase;
import static com.dralatix.quickstart.configuration.TestApp.click;
import static com.dralatix.quickstart.configuration.TestApp.find;
import static com.dralatix.quickstart.configuration.TestApp.type;
import static com.dralatix.quickstart.configuration.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES;
import com.dralatix.conference.logon.view.LogonFragmentActivity;
import com.dralatix.conference.logon.view.PasswordChangeFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.configuration.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A one-element array, so that the anonymous callbacks can write a result that the waitFor
     * lambdas then read.
     */
    private final Object[] outcome = new Object[1];

    /**
     * Clears the slot before handing out the callback, so a wait for a non-null value passes only
     * on this call's result and not on the one before.
     */
    private <T> QMCallback<T> record() {
        outcome[0] = null;
        return new QMCallback<T>() {
            @Override
            public void done(T result, Exception e) {
                // Only the result is kept and the exception is dropped, so a call that ends in an
                // error leaves the slot null.
                outcome[0] = result;
            }
        };
    }

    @Test
    public void forcedChangeThroughScreen() throws Exception {
        QMQuickEvent event = TestApp.loadEvent(app);
        QMLogonComponent logon = (QMLogonComponent) event.getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
        QMUserManager user = event.getQMUserManager();
        ActivityController<LogonFragmentActivity> controller = Robolectric.buildActivity(LogonFragmentActivity.class, logon.getMainViewIntent(app)).setup();
        final LogonFragmentActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // This account's logon succeeds only as far as a forced change: the server answers with a
        // temporary token instead of a full logon.
        type(root, "Username or email", "grace");
        type(root, "Password", "Cobol#1959");
        click(root, "Log in");
        // Peeking first leaves the started intent in place, so the next line can still take it;
        // the change screen is started asynchronously after the server answers.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent change = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The forced flag and the old password travel in the intent, so the change screen does not
        // have to ask for the old password again.
        assertTrue(change.getBooleanExtra("p4ssw0rdResetForced", false));
        assertEquals("Cobol#1959", change.getStringExtra("oldp4ssw0rd"));
        // While the change is pending, the user counts as logged out and holds only the temporary
        // token.
        assertFalse(user.isUserLoggedIn());
        assertNull(user.getUserAuthenticationToken());
        assertNotNull(user.getUserAuthenticationTemporaryToken());

        // The change screen is built from the very intent that the logon screen started.
        final PasswordChangeFragmentActivity screen = Robolectric.buildActivity(PasswordChangeFragmentActivity.class, change).setup().get();
        final View form = screen.getWindow().getDecorView();
        // The rule checklist appears only after the rules have loaded, so the form is not used
        // before then.
        waitFor(() -> find(form, TextView.class, "At least 8 characters") != null);
        assertNull("a forced change hides the old password", find(form, EditText.class, "Old password"));

        type(form, "New password", "short");
        type(form, "Repeat new password", "short");
        click(form, "Save");
        assertEquals("The new password does not meet the password rules.", TestApp.waitForAlert(null));
        // Each rule line is prefixed with a cross when it fails and a tick when it passes; here
        // only the length rule fails.
        assertNotNull(find(form, TextView.class, "\u2717 At least 8 characters"));
        assertNotNull(find(form, TextView.class, "\u2713 Both passwords match"));

        type(form, "New password", "Harbour#2024");
        type(form, "Repeat new password", "Harbour#2024");
        click(form, "Save");
        waitFor(screen::isFinishing);
        // Recreating the logon screen stands in for a configuration change, so the result below
        // reaches a new instance and not the one that started the change.
        LogonFragmentActivity rebuilt = controller.recreate().get();
        shadowOf(rebuilt).receiveResult(change, Activity.RESULT_OK, null);
        // A finished change is handled as a normal logon, even though the old instance's state is
        // gone.
        assertTrue("the log on ends as a normal one, also on a rebuilt screen", rebuilt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rebuilt).getResultCode());
        // After the change, the temporary token is replaced by a full token and the change flag is
        // cleared.
        assertTrue(user.isUserLoggedIn());
        assertNull(user.getUserAuthenticationTemporaryToken());
        assertFalse(user.getNeedChangePassword());
        String token = user.getUserAuthenticationToken();
        assertNotNull(token);

        // The server, not local validation, rejects this password; the list comes back in the
        // server's order.
        logon.changePassword(app, this.<ArrayList<P4SSW0RD_RULES>>record(), "Harbour#2024", "grace#lower1");
        waitFor(() -> outcome[0] != null);
        assertEquals("the server's violated rules", Arrays.asList(oneUpperCase, cannotContainUserName), outcome[0]);
        // A rejected change leaves the current token in place.
        assertEquals(token, user.getUserAuthenticationToken());

        // A false result means the server refused the logon, which shows that the change took
        // effect.
        logon.logOn(app, this.<Boolean>record(), "grace", "Cobol#1959", true, null);
        waitFor(() -> outcome[0] != null);
        assertEquals("the old password is refused", false, outcome[0]);
        logon.logOn(app, this.<Boolean>record(), "grace", "Harbour#2024", true, null);
        waitFor(() -> outcome[0] != null);
        assertEquals(true, outcome[0]);
        assertTrue(user.isUserLoggedIn());
    }

    @Test
    public void validatePasswordRules() throws Exception {
        QMLogonComponent logon = (QMLogonComponent) TestApp.loadEvent(app).getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
        // Every rule is switched on at level 1, then the minimum length is raised to 8.
        Map<P4SSW0RD_RULES, Integer> rules = new HashMap<P4SSW0RD_RULES, Integer>();
        for (P4SSW0RD_RULES rule : P4SSW0RD_RULES.values()) {
            rules.put(rule, 1);
        }
        rules.put(minLength, 8);

        assertEquals(Collections.emptyList(), logon.validatePassword(rules, "Good#Pass1", "Good#Pass1", "ann"));
        // "abcdefg" has 7 lowercase letters and nothing else, so it fails length, digit, uppercase
        // and special, in that order; lowercase and username pass.
        assertEquals(Arrays.asList(minLength, oneDigit, oneUpperCase, oneSpecialCharacter), logon.validatePassword(rules, "abcdefg", "abcdefg", "ann"));
        assertEquals(Arrays.asList(oneLowerCase), logon.validatePassword(rules, "GOOD#PASS1", "GOOD#PASS1", "ann"));
        // The underscore fills the special-character rule, so nothing fails.
        assertEquals("an underscore is special", Collections.emptyList(), logon.validatePassword(rules, "Good_Pass1", "Good_Pass1", "ann"));
        // "Ann" is found inside "xxANNxx#1a" although the case differs.
        assertEquals("the username ignores case", Arrays.asList(cannotContainUserName), logon.validatePassword(rules, "xxANNxx#1a", "xxANNxx#1a", "Ann"));
        // Two different entries fail only the match rule, and every other rule still passes.
        assertEquals(Arrays.asList(matches), logon.validatePassword(rules, "Good#Pass1", "Good#Pass2", "ann"));

        rules.put(minLength, 0);
        // With the minimum at 0, the 4-character "G#1a" passes, because it still has upper and
        // lower case, a digit and a special character.
        assertEquals("a rule at 0 is off", Collections.emptyList(), logon.validatePassword(rules, "G#1a", "G#1a", "ann"));
        // A null or empty rule map gives null rather than an empty list, so callers can tell "no
        // rules known" from "no rule broken".
        List<P4SSW0RD_RULES> none = logon.validatePassword(null, "x", "x", "ann");
        assertNull(none);
        assertNull(logon.validatePassword(new HashMap<P4SSW0RD_RULES, Integer>(), "x", "x", "ann"));
    }
}
