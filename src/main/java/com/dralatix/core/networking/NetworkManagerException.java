package com.dralatix.core.networking;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed request, with the server's body, or the error's message when no response came.
 */
public class NetworkManagerException extends Exception {

    private final String mResponseData;
    private final Map<String, String> mResponseHeaders = new HashMap<String, String>();

    /**
     * Holds either a server body or an IO error's message, so responseData may be null.
     */
    public NetworkManagerException(String responseData) {
        super(responseData);
        mResponseData = responseData;
    }

    /**
     * Adds to the headers already kept, overwriting entries with the same name.
     */
    public void addAllResponseHeaders(Map<String, String> headers) {
        mResponseHeaders.putAll(headers);
    }

    public String getResponseData() {
        return mResponseData;
    }
}
