/*
 * Twitter component of an event; it adds nothing to the base component beyond its constructor.
 */
package com.dralatix.conference.twitter;

import android.content.Context;

import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's Twitter feed.
 */
public class QMTwitterComponent extends QMComponentBase {
    public QMTwitterComponent(Context context, QMQuickEvent quickEvent) {
        super(context, quickEvent);
    }
}
