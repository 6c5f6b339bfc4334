/*
 * Turns a JSON object into an attendee record, checking each key against the columns of the
 * attendees table before taking its value.
 */
package com.dralatix.conference.attendees.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.UnknownTableColumnException;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AttendeeDAO {

    private static final String TABLE = "attendees";

    private final QMDatabaseManager mDatabaseManager;

    public AttendeeDAO(QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * @return an attendee with the values of the JSON's keys, each a column of the table
     * @throws UnknownTableColumnException for a key that names no column
     */
    public QMAttendee init(JSONObject json) throws UnknownTableColumnException {
        // The "0" limit returns no rows; the query runs only to learn the table's column names.
        Cursor cursor = mDatabaseManager.getReadableDatabase().query(TABLE, null, null, null, null, null, null, "0");
        List<String> columns = Arrays.asList(cursor.getColumnNames());
        // Closed at once, since only the column names were needed.
        cursor.close();
        ContentValues values = new ContentValues();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!columns.contains(key)) {
                // Keys are checked in the JSON's iteration order, so values read before an unknown
                // key are dropped along with the thrown exception.
                throw new UnknownTableColumnException("No column " + key + " in " + TABLE);
            }
            // A JSON null stays a null value; anything else, numbers and booleans included, is
            // stored as its string form, e.g. 5 becomes "5".
            values.put(key, json.isNull(key) ? null : json.optString(key));
        }
        return new QMAttendee(mDatabaseManager, TABLE, values);
    }
}
