/*
 * Holds one Otto bus for the whole app; ThreadEnforcer.ANY lets it be posted to and registered
 * with from any thread.
 */
package com.dralatix.core.tools.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus.
 */
public class QMEventBus {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private QMEventBus() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
