/*
 * Declares the log on, log out and encrypted-password calls to the server, each answering through
 * a QMCallback. One logOn overload takes the same arguments as the other plus request headers.
 */
package com.dralatix.conference.logon.service;

import android.content.Context;

import com.dralatix.quickstart.configuration.QMCallback;

import java.util.Map;

/**
 * Log on and log out with the event's server.
 */
public interface LogonNetworkHelper {

    /**
     * Passed on to LogonNetworkCompletionCallback, whose getType hands it back when the call
     * completes.
     */
    enum TYPE {
        QP,
        SAML
    }

    void logOn(QMCallback<Boolean> completionCallback, String userName, String watchword, Boolean getUserInfo, TYPE type, QMCallback<Integer> progressCallback);

    void logOn(QMCallback<Boolean> completionCallback, String userName, String watchword, Boolean getUserInfo, TYPE type, QMCallback<Integer> progressCallback, Map<String, String> headers);

    void logOut(Context context, QMCallback<Boolean> completionCallback);

    void getEncryptedPassword(QMCallback<String> completionCallback, String watchword, String attendeeId, TYPE type, Map<String, String> headers);

    void logOnWithEncryptedPassword(QMCallback<Boolean> completionCallback, String userName, String encryptedPassword, Boolean getUserInfo, TYPE type, Map<String, String> headers);
}
