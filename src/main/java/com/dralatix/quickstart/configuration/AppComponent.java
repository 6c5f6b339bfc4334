/*
 * Dagger component built over AppModule: it fills the injected fields of the three listed classes
 * and exposes the module's single QMMultiEventManager for this component.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.push.GCMIntentService;
import com.dralatix.push.QMFirebaseMessagingService;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(QMLogonComponent logonComponent);

    void inject(GCMIntentService service);

    void inject(QMFirebaseMessagingService service);

    QMMultiEventManager getMultiEventManager();
}
