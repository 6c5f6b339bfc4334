package com.dralatix.core.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * A model row: its table and its column values.
 */
public class QMObject {

    protected final QMDatabaseManager mDatabaseManager;
    protected final String mTable;
    protected final ContentValues mValues;

    public QMObject(QMDatabaseManager databaseManager, String table, ContentValues values) {
        mDatabaseManager = databaseManager;
        mTable = table;
        mValues = values;
    }

    /**
     * Inserts the row, replacing the row with the same key.
     */
    public void save() {
        // insertWithOnConflict returns -1 on failure. CONFLICT_REPLACE deletes any row with the
        // same key before inserting, so save also updates.
        if (mDatabaseManager.getWritableDatabase().insertWithOnConflict(mTable, null, mValues, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
            throw new IllegalStateException("Could not save into " + mTable);
        }
    }
}
