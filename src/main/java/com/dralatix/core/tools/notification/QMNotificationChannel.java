/*
 * Chooses a notification channel id, the component's id or "push_messages" when there is no
 * component, and on Android 8 and later registers that channel under the component's title or else
 * the app name.
 */
package com.dralatix.core.tools.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dralatix.nsevents.R;
import com.dralatix.quickstart.configuration.QMComponent;

/**
 * The notification channel of a component, or of the app's push messages when there is none;
 * created when missing.
 */
public class QMNotificationChannel {

    private final String mId;

    public QMNotificationChannel(Context context, QMComponent component) {
        mId = component == null ? "push_messages" : component.getComponentId();
        // Channels exist only from Android 8; below it just the id is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = component == null || component.getTitle() == null ? context.getString(R.string.AppName) : component.getTitle();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(mId, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public String getId() {
        return mId;
    }
}
