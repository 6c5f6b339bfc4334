/*
 * Opens one SQLite database per event and, when its file is first made, creates the tables for
 * attendees, push messages, last server updates, completed surveys and listed events.
 */
package com.dralatix.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of one event and its schema.
 */
public class QMDatabaseManager extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * this one is higher.
     */
    private static final int VERSION = 1;

    private static final String[] SCHEMA = {
            "CREATE TABLE attendees (attendeeId TEXT PRIMARY KEY, firstName TEXT, lastName TEXT, email TEXT, company TEXT, title TEXT)",
            "CREATE TABLE push_messages (pushMessageId TEXT PRIMARY KEY, uuid TEXT, payload TEXT, message TEXT, timestamp TEXT, eventName TEXT, type INTEGER, deeplinkUri TEXT)",
            "CREATE TABLE last_server_update (tableName TEXT PRIMARY KEY, lastUpdate TEXT)",
            "CREATE TABLE completed_surveys (surveyId TEXT PRIMARY KEY, answers TEXT, pending INTEGER)",
            "CREATE TABLE quick_events (appID TEXT PRIMARY KEY, uuid TEXT, shortName TEXT)",
    };

    public QMDatabaseManager(Context context, String appId) {
        // App id "abc" gives the file "event_abc.db", so each event's data stays apart.
        super(context, "event_" + appId + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is new, so editing SCHEMA does not change databases already
        // created.
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
