/*
 * Posts a notification on the app's push-message channel whose tap opens the startup activity with
 * the extras of the given intent.
 */
package com.dralatix.core.tools.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.nsevents.R;

public class NotifierImpl implements Notifier {

    private final Context mContext;

    public NotifierImpl(Context context) {
        mContext = context;
    }

    @Override
    public void showNotification(Context context, Bitmap largeIcon, int id, String title, String message, Intent intent) {
        // Copies the intent, keeping its extras, and points the copy at the startup activity.
        Intent open = new Intent(intent).setClass(context, AppStartupFlowActivity.class);
        // The id is the request code, so each notification id gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT puts the new extras into an existing one with that id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Building the channel also registers it on Android 8 and later, before the notification
        // is posted to it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, new QMNotificationChannel(mContext, null).getId())
                .setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
