package com.dralatix.utility.picasso;

import android.content.Context;

import com.dralatix.core.networking.NetworkTrustedDomainManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Gives an event's screens their image loader, which trusts the event's server.
 */
public class QPicContext {

    private final QMQuickEvent mQuickEvent;
    private final QPic mQPic = new QPic();

    public QPicContext(QMQuickEvent quickEvent) {
        mQuickEvent = quickEvent;
    }

    public QPic with(Context context) {
        // Each call builds a new NetworkTrustedDomainManager for this event; the QPic is shared by
        // all calls.
        return mQPic.with(context, new NetworkTrustedDomainManager(mQuickEvent), mQuickEvent);
    }
}
