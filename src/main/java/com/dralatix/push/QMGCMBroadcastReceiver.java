package com.dralatix.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each GCM message to GCMIntentService, holding a wake lock until the service is done.
 */
public class QMGCMBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Retargets the same intent, so the message's extras are kept. The service releases the
        // wake lock through completeWakefulIntent.
        startWakefulService(context, intent.setComponent(new ComponentName(context, GCMIntentService.class)));
    }
}
