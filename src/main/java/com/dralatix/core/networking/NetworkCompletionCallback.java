package com.dralatix.core.networking;

import java.util.HashMap;

/**
 * NetworkManager calls this on the main thread, once per request.
 */
public interface NetworkCompletionCallback {
    /**
     * @param exception null on success, else the failure with the server's body
     */
    boolean done(HashMap<String, String> headers, String result, NetworkManagerException exception);
}
