/*
 * Runs ShowTestPush for the logon component and checks that it creates a notification channel
 * keyed "logon" and posts a notification titled Test Push on that channel.
 */
package com.dralatix.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.quickstart.configuration.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowTestPushTest {
    @Test
    public void postsSampleOnTheComponentsChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        new ShowTestPush(app, TestApp.loadEvent(app).getQMComponentsByKey().get(QMLogonComponent.getComponentKey())).run();
        // The first notification is taken, since nothing else has posted in this test's fresh
        // application.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("logon", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("logon"));
        assertEquals("Test Push", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
