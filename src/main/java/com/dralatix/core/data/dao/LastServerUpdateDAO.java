package com.dralatix.core.data.dao;

import com.dralatix.core.database.QMDatabaseManager;

/**
 * When each table was last brought up to date from the server.
 */
public class LastServerUpdateDAO {

    private final QMDatabaseManager mDatabaseManager;

    public LastServerUpdateDAO(QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * Deletes every row, so every table counts as never updated from the server.
     */
    public void clearTable() {
        mDatabaseManager.getWritableDatabase().delete("last_server_update", null, null);
    }
}
