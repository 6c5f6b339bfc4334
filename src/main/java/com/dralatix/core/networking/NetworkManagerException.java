package com.dralatix.core.networking;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed request: the HTTP status (0 when no response came) and the server's body.
 */
public class NetworkManagerException extends Exception {

    private final int mStatusCode;
    private final String mResponseData;
    private final Map<String, String> mResponseHeaders = new HashMap<String, String>();

    public NetworkManagerException(int statusCode, String responseData) {
        super(responseData);
        mStatusCode = statusCode;
        mResponseData = responseData;
    }

    public void addAllResponseHeaders(Map<String, String> headers) {
        mResponseHeaders.putAll(headers);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getResponseData() {
        return mResponseData;
    }
}
