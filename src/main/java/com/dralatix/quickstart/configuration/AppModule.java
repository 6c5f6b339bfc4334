/*
 * Provides Dagger bindings built from one Context: the event manager and biometric logon service
 * once per component, being @Singleton, and a Notifier on each request.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.conference.logon.service.BiometricLogonService;
import com.dralatix.core.tools.notification.Notifier;
import com.dralatix.core.tools.notification.NotifierImpl;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    private final Context mContext;

    public AppModule(Context context) {
        mContext = context;
    }

    @Provides
    @Singleton
    QMMultiEventManager provideMultiEventManager() {
        return new QMMultiEventManager(mContext);
    }

    @Provides
    @Singleton
    BiometricLogonService provideBiometricLogonService() {
        return new BiometricLogonService(mContext);
    }

    @Provides
    Notifier provideNotifier() {
        return new NotifierImpl(mContext);
    }
}
