/*
 * Decides whether a url points at the event's own server by comparing hosts.
 */
package com.dralatix.core.networking;

import android.net.Uri;

import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Trusts the host of the event's server and nothing else.
 */
public class NetworkTrustedDomainManager {

    private final String mTrustedHost;

    public NetworkTrustedDomainManager(QMQuickEvent quickEvent) {
        // Only the host of the base url is kept, so scheme, port and path don't matter.
        mTrustedHost = Uri.parse(quickEvent.getBaseUrl()).getHost();
    }

    public boolean isTrustedDomainWithURL(String url) {
        String host = Uri.parse(url).getHost();
        // Exact, case-insensitive match: a subdomain is not trusted, and a url without a host
        // gives false.
        return host != null && host.equalsIgnoreCase(mTrustedHost);
    }
}
