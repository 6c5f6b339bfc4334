/*
 * Completion callback that picks the session token out of a response's headers and gives it to the
 * user manager; subclasses call super.done first, then handle the result.
 */
package com.dralatix.core.networking;

import com.dralatix.conference.core.user.QMUserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the session: an X-QM-Session header becomes the user manager's session token.
 */
public class NetworkCompletionBaseCallback implements NetworkCompletionCallback {

    private static final String SESSION_HEADER = "X-QM-Session";

    private final QMUserManager mUserManager;

    public NetworkCompletionBaseCallback(QMUserManager userManager) {
        mUserManager = userManager;
    }

    @Override
    public boolean done(HashMap<String, String> headers, String result, NetworkManagerException exception) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Names match regardless of case, so "x-qm-session" counts too; headers of failed
                // responses are read as well.
                if (SESSION_HEADER.equalsIgnoreCase(header.getKey())) {
                    mUserManager.setUserSessionToken(header.getValue());
                }
            }
        }
        // True only when the request succeeded.
        return exception == null;
    }
}
