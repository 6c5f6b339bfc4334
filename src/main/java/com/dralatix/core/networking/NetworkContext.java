package com.dralatix.core.networking;

/**
 * What a request is made for.
 */
public class NetworkContext {

    /**
     * Public fields, set directly by BaseNetworkHelper.newNetworkContext.
     */
    public String callbackKey;
    public boolean cacheRequired;
    private String mAppId;

    public void setAppId(String appId) {
        mAppId = appId;
    }
}
