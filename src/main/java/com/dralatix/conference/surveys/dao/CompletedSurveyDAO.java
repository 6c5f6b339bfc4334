package com.dralatix.conference.surveys.dao;

import com.dralatix.core.database.QMDatabaseManager;

/**
 * Completed surveys; pending ones wait to be sent to the server.
 */
public class CompletedSurveyDAO {

    private final QMDatabaseManager mDatabaseManager;

    public CompletedSurveyDAO(QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * Removes only rows with pending = 1, the ones not yet sent. Other completed surveys stay.
     */
    public void deletePendingSurveys() {
        mDatabaseManager.getWritableDatabase().delete("completed_surveys", "pending = ?", new String[]{"1"});
    }
}
