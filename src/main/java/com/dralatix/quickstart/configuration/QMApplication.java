/*
 * Builds the Dagger component when the app process starts, with the application as the module's
 * context, and caches the component's single QMMultiEventManager; both getters return null before
 * onCreate runs.
 */
package com.dralatix.quickstart.configuration;

import android.app.Application;

/**
 * Builds the app's Dagger component and, through it, the multi-event manager.
 */
public class QMApplication extends Application {

    private AppComponent mAppComponent;
    private QMMultiEventManager mMultiEventManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        mMultiEventManager = mAppComponent.getMultiEventManager();
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    public QMMultiEventManager getMultiEventManager() {
        return mMultiEventManager;
    }
}
