/*
 * Each call writes one info line under the "[Analytics]" key that carries the current session's
 * attendee id. startSession stores that id, and stopCurrentSession logs it and then clears it. A
 * report made before a session starts, or after it stops, therefore shows "null" as its session.
 */
package com.dralatix.conference.analytics.v1;

import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;

import java.util.Arrays;

/**
 * The analytics session of an event's user; reports go to the log.
 */
public class QMAnalyticsHelper {

    private final QMContext mQMContext;
    /**
     * Null before startSession and again after stopCurrentSession.
     */
    private String mSessionAttendeeId;

    public QMAnalyticsHelper(QMContext qmContext) {
        mQMContext = qmContext;
    }

    public void reportAnalyticsByKey(String key, String action, String... values) {
        // The varargs values print in Arrays.toString form, so reportAnalyticsByKey("a", "b", "x",
        // "y") logs "a b [x, y] session <id>".
        QL.with(mQMContext, this).key("[Analytics]").i(key + " " + action + " " + Arrays.toString(values) + " session " + mSessionAttendeeId);
    }

    public void startSession(boolean isResumed, String attendeeId, boolean isNewLogon) {
        mSessionAttendeeId = attendeeId;
        QL.with(mQMContext, this).key("[Analytics]").i("Session started for " + attendeeId);
    }

    public void sendAnalyticsSession() {
        QL.with(mQMContext, this).key("[Analytics]").i("Session sent for " + mSessionAttendeeId);
    }

    public void stopCurrentSession() {
        QL.with(mQMContext, this).key("[Analytics]").i("Session stopped for " + mSessionAttendeeId);
        mSessionAttendeeId = null;
    }
}
