package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;

/**
 * A feature of an event, created from the event's settings by its key.
 */
public interface QMComponent {
    String getComponentId();

    String getTitle();

    String getAnalyticsName();

    void setup(Context context);

    void onPostSetup(Context context);

    void tearDown();

    /**
     * May return null. QMComponentBase does for components without a details screen.
     */
    QMDetailViewFragmentHelper getDetailFragmentInterface();
}
