/*
 * Component for an event's surveys that hands out a data access object over the event's own
 * database.
 */
package com.dralatix.conference.surveys;

import android.content.Context;

import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's surveys.
 */
public class QMSurveysComponent extends QMComponentBase {

    private static final String COMPONENT_KEY = "surveys";

    public QMSurveysComponent(Context context, QMQuickEvent quickEvent) {
        super(context, quickEvent);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    /**
     * Builds a new DAO on each call; every one shares the event's database manager, so nothing is
     * kept here.
     */
    public CompletedSurveyDAO getCompletedSurveysDAO() {
        return new CompletedSurveyDAO(getQMQuickEvent().getDatabaseManager());
    }
}
