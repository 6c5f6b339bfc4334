/*
 * Value naming the event a piece of work belongs to, by app id and uuid; the shorter constructors
 * leave the missing ones null.
 */
package com.dralatix.core;

import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Names the event that a piece of work belongs to.
 */
public class QMContext {

    private final String mAppId;
    private final String mUuid;

    public QMContext() {
        this(null, null);
    }

    public QMContext(String appId) {
        this(appId, null);
    }

    public QMContext(String appId, String uuid) {
        mAppId = appId;
        mUuid = uuid;
    }

    /**
     * Takes the event's app id and app uuid.
     */
    public QMContext(QMQuickEvent quickEvent) {
        this(quickEvent.getAppId(), quickEvent.getAppUuid());
    }

    public String getAppId() {
        return mAppId;
    }

    public String getUuid() {
        return mUuid;
    }
}
