package com.dralatix.core.tools.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * NotifierImpl opens AppStartupFlowActivity, passing along the given intent's extras.
 */
public interface Notifier {
    /**
     * Shows a notification that opens the app with the intent's extras; the same id replaces it.
     */
    void showNotification(Context context, Bitmap largeIcon, int id, String title, String message, Intent intent);
}
