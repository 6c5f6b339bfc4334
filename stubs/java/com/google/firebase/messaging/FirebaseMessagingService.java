/*
 * Stand-in for Firebase's FirebaseMessagingService, which no registry here serves: a Service that
 * hands each started intent to onNewToken (action NEW_TOKEN, extra "token") or to
 * onMessageReceived (the intent's extras as the message's data). Compiled with the app.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null) {
            Map<String, String> data = new HashMap<String, String>();
            Bundle extras = intent.getExtras();
            for (String key : extras == null ? new HashMap<String, String>().keySet() : extras.keySet()) {
                if (!"google.sent_time".equals(key) && extras.get(key) != null) {
                    data.put(key, extras.get(key).toString());
                }
            }
            onMessageReceived(new RemoteMessage(data, intent.getLongExtra("google.sent_time", System.currentTimeMillis())));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
