package com.dralatix.quickstart.configuration;

import android.content.Context;

public class AppComponentAccessor {

    private final QMApplication mApplication;

    public AppComponentAccessor(Context context) {
        // Throws ClassCastException unless the application class is QMApplication.
        mApplication = (QMApplication) context.getApplicationContext();
    }

    public AppComponent getAppComponent() {
        return mApplication.getAppComponent();
    }

    /**
     * @return what a wipe resets: the manager of the loaded events
     */
    public QMMultiEventManager getAppUpgrade() {
        // The same instance the component provides, fetched once in QMApplication.onCreate.
        return mApplication.getMultiEventManager();
    }
}
