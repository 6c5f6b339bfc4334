/*
 * Gives the attendees feature its component key and hands out attendee data access objects bound
 * to the event's database manager.
 */
package com.dralatix.conference.attendees;

import android.content.Context;

import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's attendees.
 */
public class QMAttendeesComponent extends QMComponentBase {

    private static final String COMPONENT_KEY = "attendees";

    public QMAttendeesComponent(Context context, QMQuickEvent quickEvent) {
        super(context, quickEvent);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    public AttendeeDAO getQPAttendeeDAO() {
        // Builds a new AttendeeDAO on each call; the DAO holds nothing but the manager.
        return new AttendeeDAO(getQMQuickEvent().getDatabaseManager());
    }
}
