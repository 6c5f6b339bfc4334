package com.dralatix.qmactivity.events;

import com.dralatix.core.QMContext;

/**
 * Posted on the event bus when data puts an event in a state that it cannot handle.
 */
public class QMInvalidStateEvent {

    public final QMContext qmContext;
    /**
     * Final fields. A subscriber reads which event and why from them.
     */
    public final String message;

    public QMInvalidStateEvent(QMContext qmContext, String message) {
        this.qmContext = qmContext;
        this.message = message;
    }
}
