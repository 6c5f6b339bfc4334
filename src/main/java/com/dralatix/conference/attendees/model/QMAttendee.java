/*
 * Wraps an attendee row's values; getAttendeeId reads "attendeeId" as a string, null when that key
 * is absent.
 */
package com.dralatix.conference.attendees.model;

import android.content.ContentValues;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

public class QMAttendee extends QMObject {

    public QMAttendee(QMDatabaseManager databaseManager, String table, ContentValues values) {
        super(databaseManager, table, values);
    }

    public String getAttendeeId() {
        return mValues.getAsString("attendeeId");
    }
}
