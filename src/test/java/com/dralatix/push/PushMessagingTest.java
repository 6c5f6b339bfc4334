/*
 * Tests how push messages, from Firebase and from the older GCM path, become notifications and
 * rows in an event's push_messages table. message builds an intent whose custom JSON names a
 * container uuid and a message id. saved reads back the event name stored for a message id.
 * deliverGcm sends an intent through the receiver to the intent service. The tests cover token
 * registration, a message without custom data, saving to another event chosen by uuid, ignored GCM
 * message types and the wipe command.
 */
package com.dralatix.push;

import static com.dralatix.quickstart.configuration.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.core.QMContext;
import com.dralatix.quickstart.configuration.QMApplication;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.configuration.TestApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    /**
     * Messages that carry this container uuid are expected to be saved in the loaded event.
     */
    private static final String CONTAINER_UUID = "6f1d2a40-0c3e-4b8e-9a51-3f0e7c2b8d11";
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent message(String action, String uuid, String id) {
        // The source id is the uuid and the message id joined by a slash, inside the custom JSON
        // string.
        return new Intent(action).putExtra("appId", "nsevents").putExtra("message", "Keynote moved")
                .putExtra("custom", "{\"pushMessageSourceId\":\"" + uuid + "/" + id + "\"}").putExtra("type", 0);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String saved(QMQuickEvent event, String id) {
        // Looks up the row by message id; null means the message was not saved in this event's
        // database.
        Cursor c = event.getDatabaseManager().getReadableDatabase().query("push_messages", new String[]{"eventName"}, "pushMessageId = ?", new String[]{id}, null, null, null);
        String eventName = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return eventName;
    }

    /** Hands the intent to the GCM service as Android does: through the receiver, under a wake lock. */
    private void deliverGcm(Intent intent) {
        // Idling the main looper runs the receiver, which starts the service; handleIntent then
        // runs the service's work on this thread before the wake lock is checked.
        app.sendBroadcast(intent.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void firebaseNewTokenRegistersThenMessageNotifiesAndSaves() throws Exception {
        QMQuickEvent event = TestApp.loadEvent(app);
        QMLogonComponent logon = (QMLogonComponent) event.getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
        // No callback is needed, because the test waits on the user manager instead.
        logon.logOn(app, null, "ada", "Engine#1843", true, null);
        waitFor(event.getQMUserManager()::isUserLoggedIn);
        QMFirebaseMessagingService service = Robolectric.buildService(QMFirebaseMessagingService.class).create().get();
        // A new token is sent to the server for the logged-on attendee, which the server log
        // confirms.
        service.onStartCommand(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-ada"), 0, 3);
        waitFor(() -> TestApp.serverLog().contains("push registered for attendee 1001: fcm-ada"));

        // Without custom data, the message neither notifies nor saves.
        service.onStartCommand(new Intent().putExtra("appId", "nsevents").putExtra("message", "No custom"), 0, 1);
        assertEquals("a message without custom does nothing", 0, notifications().size());

        service.onStartCommand(message(null, CONTAINER_UUID, "41"), 0, 2);
        Notification notification = notifications().get(0);
        // The notification title is the event's name, which is also the name saved with the
        // message.
        assertEquals("NS Events", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Keynote moved", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("NS Events", saved(event, "41"));
    }

    @Test
    public void messageToAnotherEventIsSavedInThatEvent() throws Exception {
        TestApp.loadEvent(app);
        // A different container uuid sends the message to another event.
        Robolectric.buildService(QMFirebaseMessagingService.class).create().get()
                .onStartCommand(message(null, "b7e4c9d2-5a18-4f63-8c27-91d0e6a4f350", "77"), 0, 1);
        // That event is loaded through the multi-event manager, so its own database is checked.
        QMQuickEvent summit = ((QMApplication) app).getMultiEventManager().loadQuickEvent(app, new QMContext("nsevents-summit"));
        assertEquals("NS Summit", saved(summit, "77"));
    }

    @Test
    public void gcmMessageNotifiesAndSavesOtherTypesDoNothing() throws Exception {
        QMQuickEvent event = TestApp.loadEvent(app);
        // The deleted_messages and send_error types are ignored, so neither notifies.
        deliverGcm(message(null, CONTAINER_UUID, "42").putExtra("message_type", "deleted_messages"));
        deliverGcm(message(null, CONTAINER_UUID, "43").putExtra("message_type", "send_error"));
        assertEquals(0, notifications().size());

        deliverGcm(message(null, CONTAINER_UUID, "44"));
        assertEquals("NS Events", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("NS Events", saved(event, "44"));
    }

    @Test
    public void gcmWipeCommandClearsStoredData() throws Exception {
        QMQuickEvent event = TestApp.loadEvent(app);
        // The logged-on flag and a file in the files directory let the test show that the wipe
        // clears both.
        event.getQMUserManager().setUserLoggedIn(true);
        assertTrue(new java.io.File(app.getFilesDir(), "kept").createNewFile());
        // A wipe command still posts its message as a notification.
        deliverGcm(new Intent().putExtra("appId", "nsevents").putExtra("message", "Wipe").putExtra("google.sent_time", 45L).putExtra("command", "WIPE"));
        assertEquals("Wipe", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertFalse(event.getQMUserManager().isUserLoggedIn());
        assertFalse(new java.io.File(app.getFilesDir(), "kept").exists());
    }
}
