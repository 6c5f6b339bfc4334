package com.dralatix.conference.logon.event;

/**
 * Posted on the event bus after a log on.
 */
public class QMLogOnEvent {
    /**
     * True when the log on succeeded; false by default.
     */
    public boolean logInSuccess;
}
