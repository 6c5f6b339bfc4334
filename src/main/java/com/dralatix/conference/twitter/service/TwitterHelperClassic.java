/*
 * Removes a user's Twitter credentials for one event by clearing that event's own private
 * preferences file.
 */
package com.dralatix.conference.twitter.service;

import android.content.Context;

import com.dralatix.conference.twitter.QMTwitterComponent;

/**
 * Keeps the user's Twitter credentials for an event.
 */
public class TwitterHelperClassic {

    private final Context mContext;
    private final QMTwitterComponent mComponent;

    public TwitterHelperClassic(Context context, QMTwitterComponent component) {
        mContext = context;
        mComponent = component;
    }

    public void removeTwitterCredentials() {
        // The file name carries the app id, so app id "abc" clears "twitter_abc" only; apply()
        // writes the cleared file in the background.
        mContext.getSharedPreferences("twitter_" + mComponent.getQMQuickEvent().getAppId(), Context.MODE_PRIVATE).edit().clear().apply();
    }
}
