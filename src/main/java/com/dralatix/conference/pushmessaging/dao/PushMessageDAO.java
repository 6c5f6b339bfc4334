package com.dralatix.conference.pushmessaging.dao;

import android.database.sqlite.SQLiteDatabase;

import com.dralatix.core.database.QMDatabaseManager;

/**
 * Writes push messages to the "push_messages" table.
 */
public class PushMessageDAO {

    private final QMDatabaseManager mDatabaseManager;

    public PushMessageDAO(QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * Saves the message, replacing one with the same id; the database reopens if it was closed.
     * @return true when saved
     */
    public boolean saveNotification(DataHolder dataHolder) {
        // insertWithOnConflict returns -1 on error, otherwise the row id.
        return mDatabaseManager.getWritableDatabase().insertWithOnConflict("push_messages", null, dataHolder.mValues, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
