/*
 * Robolectric tests of the logon component against the test server. They cover a screen logon
 * (empty password, wrong password, success), a container-level logon that sends two login
 * requests, log out and the local data it clears, the rules applied to logon responses, and the
 * main fragment's prompt. A subscriber collects bus events; each test that needs it registers it,
 * and it is removed after every test. Requests are counted from the server log.
 */
package com.dralatix.conference.logon;

import static com.dralatix.quickstart.configuration.TestApp.click;
import static com.dralatix.quickstart.configuration.TestApp.type;
import static com.dralatix.quickstart.configuration.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.logon.event.QMLogOnEvent;
import com.dralatix.conference.logon.service.LogonNetworkHelper;
import com.dralatix.conference.logon.service.LogonNetworkHelperImpl;
import com.dralatix.conference.logon.view.LogonFragmentActivity;
import com.dralatix.conference.start.AppStartupEvents;
import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.events.QMInvalidStateEvent;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.configuration.TestApp;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogonTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bus events in posting order, so posted.get(0) is the first event a test caused.
     */
    private final List<Object> posted = new ArrayList<Object>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void onLogOn(QMLogOnEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void onInvalidState(QMInvalidStateEvent event) {
            posted.add(event);
        }
    };

    /**
     * unregister throws IllegalArgumentException for a subscriber that was never registered, so
     * tests that skip registering still pass here.
     */
    @After
    public void unregister() {
        try {
            QMEventBus.getInstance().unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // this test did not register it
        }
    }

    private static QMLogonComponent logon(QMQuickEvent event) {
        return (QMLogonComponent) event.getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
    }

    /**
     * Counts the rows of a table in the event's readable database.
     */
    private static int count(QMQuickEvent event, String table) {
        return (int) DatabaseUtils.queryNumEntries(event.getDatabaseManager().getReadableDatabase(), table);
    }

    private static int logins() throws Exception {
        // A log with n login requests splits into n + 1 parts. Tests only compare two calls, so
        // the extra part cancels out.
        return TestApp.serverLog().split("POST /rpc/login ").length;
    }

    @Test
    public void logOnThroughScreenStoresUserOrShowsServerError() throws Exception {
        QMEventBus.getInstance().register(subscriber);
        final QMQuickEvent event = TestApp.loadEvent(app);
        final QMUserManager user = event.getQMUserManager();
        final LogonFragmentActivity activity = Robolectric.buildActivity(LogonFragmentActivity.class, logon(event).getMainViewIntent(app)).setup().get();
        View root = activity.getWindow().getDecorView();

        // Baseline taken before an attempt with the password field still empty.
        int logins = logins();
        type(root, "Username or email", "ada");
        click(root, "Log in");
        // An empty field should send nothing, so there is no event to wait for; a fixed pause
        // gives a stray request time to reach the log.
        Thread.sleep(200);
        assertEquals("an empty field sends nothing", logins, logins());

        type(root, "Password", "wrong");
        click(root, "Log in");
        assertEquals("Invalid username or password", TestApp.waitForAlert(null));
        assertFalse(user.isUserLoggedIn());
        // A failed logon must leave no authentication token behind.
        assertNull(user.getUserAuthenticationToken());

        type(root, "Password", "Engine#1843");
        click(root, "Log in");
        waitFor(activity::isFinishing);
        // The screen finishes with RESULT_OK after a successful logon.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(user.isUserLoggedIn());
        assertEquals("1001", user.getUserAttendeeId());
        assertEquals("ada", user.getUserUsername());
        assertTrue(user.getUserAuthenticationToken().length() > 0);
        assertTrue(logon(event).getHasLoggedInOnce());
        // The logon response stores exactly one attendee row.
        assertEquals(1, count(event, "attendees"));
        // The first posted bus event reports the successful logon.
        assertTrue(((QMLogOnEvent) posted.get(0)).logInSuccess);
    }

    @Test
    public void containerLogonThenLogsOnToEventWithContainerSession() throws Exception {
        // Loads the event with its logon type overridden to container level.
        QMQuickEvent event = TestApp.loadEvent(app, "logonType", "Container Level");
        LogonFragmentActivity activity = Robolectric.buildActivity(LogonFragmentActivity.class, logon(event).getMainViewIntent(app)).setup().get();
        View root = activity.getWindow().getDecorView();
        int logins = logins();
        type(root, "Username or email", "ada");
        type(root, "Password", "Engine#1843");
        click(root, "Log in");
        waitFor(activity::isFinishing);

        // One login request for the container step and one for the event step.
        assertEquals("the container step, then the event step", logins + 2, logins());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The container flag is read from the container's user manager, the attendee from the
        // event's.
        assertTrue(event.getQMContainerUserManager().getUserContainerLoggedIn());
        assertTrue(event.getQMUserManager().isUserLoggedIn());
        assertEquals("1001", event.getQMUserManager().getUserAttendeeId());
        assertEquals("the container user's name, sent by the event step", "ada", event.getQMUserManager().getUserUsername());
    }

    @Test
    public void logOutClearsLocalDataAndRestartsAtLogonStep() throws Exception {
        final QMQuickEvent event = TestApp.loadEvent(app);
        final QMUserManager user = event.getQMUserManager();
        // Logs on directly through the component, without the screen.
        logon(event).logOn(app, null, "ada", "Engine#1843", true, null);
        waitFor(user::isUserLoggedIn);
        // Registers a push device so the test can check that log out unregisters it.
        event.getPushMessagingComponent().registerForPush(app, user.getUserAuthenticationToken(), "device-ada");
        waitFor(() -> TestApp.serverLog().contains("device-ada"));
        SQLiteDatabase db = event.getDatabaseManager().getWritableDatabase();
        // Seeds a pending survey, a last-update row and a notification count of 5, so the checks
        // below show that log out clears or resets each of them.
        ContentValues survey = new ContentValues();
        survey.put("surveyId", "s1");
        survey.put("pending", 1);
        db.insert("completed_surveys", null, survey);
        ContentValues update = new ContentValues();
        update.put("tableName", "attendees");
        db.insert("last_server_update", null, update);
        event.setNotificationForQuickEvent(event.getAppId(), 5);

        // Keeps the session header from before log out so it can be replayed afterwards.
        HashMap<String, String> oldSession = new HashMap<String, String>();
        oldSession.put("X-QM-Session", user.getUserSessionToken());
        LogonFragmentActivity activity = Robolectric.buildActivity(LogonFragmentActivity.class, logon(event).getMainViewIntent(app)).setup().get();
        click(activity.getWindow().getDecorView(), "Log out");
        waitFor(activity::isFinishing);
        final Object[] relogon = new Object[1];
        // Replays a logon with the old session; after log out the server must answer false.
        new LogonNetworkHelperImpl(event, event.getNetworkManager()).logOn((result, e) -> relogon[0] = result, null, null, true, LogonNetworkHelper.TYPE.QP, null, oldSession);
        waitFor(() -> relogon[0] != null);
        assertEquals("the server ended the session", false, relogon[0]);

        // Log out sends the app back into the startup flow at the QuickEventLogin step.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppStartupFlowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppStartupEvents.QuickEventLogin.name(), next.getStringExtra(QMBundleKeys.STARTUP_SEQUENCE_STEP_NAME));
        assertFalse(user.isUserLoggedIn());
        assertNull(user.getUserAuthenticationToken());
        assertEquals(0, count(event, "completed_surveys"));
        assertEquals(0, count(event, "last_server_update"));
        // The notification count is reset to "0", not removed.
        assertEquals("0", event.getEventSharedPreferences().getStringSharedPreferences("notifications_" + event.getAppId(), null));
        assertTrue(TestApp.serverLog().contains("push unregistered: device-ada"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Session stopped for 1001")));
    }

    @Test
    public void logOnResponseRules() throws Exception {
        QMEventBus.getInstance().register(subscriber);
        QMQuickEvent event = TestApp.loadEvent(app);
        QMUserManager user = event.getQMUserManager();
        LogonNetworkHelperImpl helper = new LogonNetworkHelperImpl(event, event.getNetworkManager());
        // Slot 0 holds the result and slot 1 the exception; each response overwrites both.
        final Object[] outcome = new Object[2];
        QMCallback<Boolean> callback = new QMCallback<Boolean>() {
            @Override
            public void done(Boolean result, Exception e) {
                outcome[0] = result;
                outcome[1] = e;
            }
        };
        HashMap<String, String> headers = new HashMap<String, String>();
        // The callback copies this header into the user manager as the session token.
        headers.put("X-QM-Session", "session-7");

        // A needChangePassword other than "1" logs on with the token and keeps the session
        helper.getLogOnCallback(callback, LogonNetworkHelper.TYPE.QP, null).done(headers, "{\"attendee\":{\"attendeeId\":\"7\"},\"token\":\"t7\",\"needChangePassword\":\"true\"}", null);
        assertEquals(true, outcome[0]);
        assertEquals("t7", user.getUserAuthenticationToken());
        assertEquals("session-7", user.getUserSessionToken());
        assertTrue(user.isUserLoggedIn());

        // "1" keeps only the temporary token
        helper.getLogOnCallback(callback, LogonNetworkHelper.TYPE.QP, null).done(headers, "{\"attendee\":{\"attendeeId\":\"8\"},\"token\":\"t8\",\"needChangePassword\":\"1\"}", null);
        assertEquals(true, outcome[0]);
        assertTrue(user.getNeedChangePassword());
        assertEquals("t8", user.getUserAuthenticationTemporaryToken());
        // The real token stays "t7" from the previous response.
        assertEquals("t7", user.getUserAuthenticationToken());

        // An attendee with an unknown column fails the log on and is reported on the bus
        helper.getLogOnCallback(callback, LogonNetworkHelper.TYPE.QP, null).done(headers, "{\"attendee\":{\"attendeeId\":\"9\",\"shoeSize\":\"44\"},\"token\":\"t9\"}", null);
        // A failed attendee insert reports false and leaves the earlier token in place.
        assertEquals(false, outcome[0]);
        assertTrue(posted.get(0) instanceof QMInvalidStateEvent);
        assertEquals("t7", user.getUserAuthenticationToken());

        // A network error goes to the callback with the response headers
        NetworkManagerException error = new NetworkManagerException("Unavailable");
        helper.getLogOnCallback(callback, LogonNetworkHelper.TYPE.QP, null).done(headers, null, error);
        assertEquals(false, outcome[0]);
        assertSame(error, outcome[1]);

        // The first step of a container log on takes the container path, from any event
        event = TestApp.loadEvent(app, "logonType", "Container Level");
        // Logs out first, so the container step starts from a logged-out user; user is still the
        // first event's manager.
        user.logOut();
        // The helper is built for a different event from the multi-event manager, yet it still
        // takes the container path.
        helper = new LogonNetworkHelperImpl(event.getMultiEventManager().getQuickEvent(app, "nsevents-summit"), event.getNetworkManager());
        helper.getLogOnCallback(callback, LogonNetworkHelper.TYPE.QP, null).done(headers, "{\"attendee\":{\"attendeeId\":\"10\"},\"token\":\"t10\",\"needChangePassword\":\"0\"}", null);
        assertEquals(true, outcome[0]);
        assertTrue(user.getUserContainerLoggedIn());
        assertEquals("10", user.getUserAttendeeId());
        assertEquals("t10", user.getUserAuthenticationToken());
    }

    @Test
    public void mainFragmentAsksForLogOn() throws Exception {
        QMQuickEvent event = TestApp.loadEvent(app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the text search.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, logon(event).getMainFragment(new Bundle())).commitNow();
        View root = host.getWindow().getDecorView();
        assertTrue(TestApp.find(root, android.widget.TextView.class, "Please log in to use this feature.") != null);
        click(root, "Log in");
        // Clicking Log in on the prompt starts the logon screen.
        assertEquals(LogonFragmentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
