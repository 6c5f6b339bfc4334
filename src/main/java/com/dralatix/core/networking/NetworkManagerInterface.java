package com.dralatix.core.networking;

import com.dralatix.core.networking.retrofit.QPJsonRequestBody;

import java.util.Map;

/**
 * NetworkManager implements this over OkHttp; BaseNetworkHelper calls only this method.
 */
public interface NetworkManagerInterface {
    /**
     * Posts the body to the url; the callback gets the response headers and body, or the error.
     */
    void callRPCMethodName(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, Map<String, String> headers, NetworkCompletionCallback callback);
}
