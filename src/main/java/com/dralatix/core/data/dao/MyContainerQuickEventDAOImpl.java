package com.dralatix.core.data.dao;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleManager;

/**
 * The events that the container holds, as listed in the container's database.
 */
public class MyContainerQuickEventDAOImpl {

    private final QMDatabaseManager mDatabaseManager;

    public MyContainerQuickEventDAOImpl(Context context, QMContext qmContext, QMLocaleManager localeManager, QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * @return the rows (appID, uuid, shortName) of the events with that uuid
     */
    public Cursor getQuickEventByUUID(String uuid) {
        // uuid is not the primary key, so the cursor may hold several rows or none. The caller
        // must close it.
        return mDatabaseManager.getReadableDatabase().query("quick_events", null, "uuid = ?", new String[]{uuid}, null, null, null);
    }
}
