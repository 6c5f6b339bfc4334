/*
 * Stand-in for Firebase's RemoteMessage, which no registry here serves: a message's data and the
 * time it was sent. Compiled with the app.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;
    private final long mSentTime;

    RemoteMessage(Map<String, String> data, long sentTime) {
        mData = data;
        mSentTime = sentTime;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public long getSentTime() {
        return mSentTime;
    }
}
