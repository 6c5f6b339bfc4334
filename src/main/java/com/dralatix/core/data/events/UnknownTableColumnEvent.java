/*
 * Bus event for data that names a column its table lacks, carrying the event context and a
 * message.
 */
package com.dralatix.core.data.events;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.events.QMInvalidStateEvent;

public class UnknownTableColumnEvent extends QMInvalidStateEvent {
    public UnknownTableColumnEvent(QMContext qmContext, String message) {
        super(qmContext, message);
    }
}
