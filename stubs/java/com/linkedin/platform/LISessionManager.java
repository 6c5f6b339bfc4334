/*
 * Stand-in for the LinkedIn SDK's LISessionManager, a sign-in service that is not rebuilt here:
 * it keeps the session in the app's private preferences, and clearSession forgets it. Compiled
 * with the app.
 */
package com.linkedin.platform;

import android.content.Context;
import android.content.SharedPreferences;

public class LISessionManager {

    private static LISessionManager sInstance;

    private final SharedPreferences mPreferences;

    private LISessionManager(Context context) {
        mPreferences = context.getSharedPreferences("linkedin_session", Context.MODE_PRIVATE);
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LISessionManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void clearSession() {
        mPreferences.edit().clear().apply();
    }
}
