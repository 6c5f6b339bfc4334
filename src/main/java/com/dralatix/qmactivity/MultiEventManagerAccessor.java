/*
 * Reaches the multi-event manager through the application object.
 */
package com.dralatix.qmactivity;

import android.content.Context;

import com.dralatix.quickstart.configuration.QMApplication;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

public class MultiEventManagerAccessor {

    private final Context mContext;

    public MultiEventManagerAccessor(Context context) {
        // Keeps the application context, not an activity, so the accessor does not hold a screen
        // alive.
        mContext = context.getApplicationContext();
    }

    public QMMultiEventManager getMultiEventManager() {
        // The application must be a QMApplication, or this cast throws ClassCastException.
        return ((QMApplication) mContext).getMultiEventManager();
    }
}
