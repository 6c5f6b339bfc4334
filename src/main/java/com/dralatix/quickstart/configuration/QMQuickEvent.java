/*
 * Builds one event from its JSON settings: an identity context, a user manager, a locale manager,
 * a database, analytics, a network manager and the components that the settings list. The event
 * built with a null container is the container. It writes each entry of its "events" array into
 * the quick_events table. Other events reuse its base URL and answer container questions, such as
 * the logon type or the container user, through it. Components are created in settings order and
 * given their key and fields, and all of them get setup before any gets onPostSetup. Most getters
 * return shared instances, but the preferences and DAO getters build a new object on each call.
 */
package com.dralatix.quickstart.configuration;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dralatix.conference.analytics.v1.QMAnalyticsHelper;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.pushmessaging.QMPushMessagingComponent;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.QMNetworkHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;
import com.dralatix.utility.picasso.QPicContext;
import com.dralatix.webservice.UrlCache;
import com.dralatix.webservice.WebserviceCacheManagerInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event, built from its settings: its components, its user, its database and its server.
 * The container event also lists the events that it holds in its database.
 */
public class QMQuickEvent {

    /**
     * Pending data updates of an event. This app schedules none.
     */
    public interface DataUpdates {
        void cancelAllUpdates();

        void stopScheduler();
    }

    /**
     * Raw settings, kept so that values such as shortName are read from them on demand.
     */
    final JSONObject mSettings;
    private final Context mContext;
    /**
     * Null for the container itself; getContainer turns that into this, so container lookups work
     * from any event.
     */
    private final QMQuickEvent mContainer;
    private final QMMultiEventManager mMultiEventManager;
    private final QMContext mQMContext;
    private final String mBaseUrl;
    private final QMUserManager mUserManager;
    private final QMLocaleManager mLocaler;
    private final QMDatabaseManager mDatabaseManager;
    private final QMAnalyticsHelper mAnalyticsHelper;
    private final NetworkManager mNetworkManager;
    /**
     * A LinkedHashMap keeps settings order, so setup, onPostSetup and tearDown run in the order
     * the components are listed. A repeated key keeps the first position but replaces the
     * component, and the replaced one never gets setup.
     */
    private final Map<String, QMComponent> mComponents = new LinkedHashMap<String, QMComponent>();
    /**
     * Not final because getQPicContext creates it on first use.
     */
    private QPicContext mQPicContext;

    /**
     * @param container the container event, or null when this is the container
     */
    QMQuickEvent(Context context, JSONObject settings, QMQuickEvent container, QMMultiEventManager multiEventManager) throws JSONException {
        // Keeps the application context, so the managers built below never hold on to a caller's
        // shorter-lived context, such as an activity.
        mContext = context.getApplicationContext();
        mSettings = settings;
        mContainer = container;
        mMultiEventManager = multiEventManager;
        // getString throws JSONException when "appId" or "uuid" is missing, so the whole event
        // fails to build.
        mQMContext = new QMContext(settings.getString("appId"), settings.getString("uuid"));
        // Only the container reads "baseUrl"; every other event takes the container's, so all
        // events send requests to one server.
        mBaseUrl = container == null ? settings.getString("baseUrl") : container.mBaseUrl;
        // Both the user manager and the database are built with this event's app id.
        mUserManager = new QMUserManager(mContext, getAppId());
        mLocaler = new QMLocaleManager(mContext);
        mDatabaseManager = new QMDatabaseManager(mContext, getAppId());
        mAnalyticsHelper = new QMAnalyticsHelper(mQMContext);
        // The client is created with this event while construction is still running, after the
        // identity context and base URL are set but before any component exists.
        mNetworkManager = new NetworkManager(QMNetworkHelper.createClient(this), mQMContext);

        JSONArray events = settings.optJSONArray("events");
        // The container == null test sits in the loop condition, so a child event's settings never
        // write rows even if they hold an "events" array.
        for (int i = 0; container == null && events != null && i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("appID", event.getString("appId"));
            values.put("uuid", event.getString("uuid"));
            // optString gives "" when an event entry has no shortName.
            values.put("shortName", event.optString("shortName"));
            // CONFLICT_REPLACE makes a row that clashes on a unique constraint replace the old row
            // instead of failing, so loading the same settings again does not throw.
            mDatabaseManager.getWritableDatabase().insertWithOnConflict("quick_events", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        JSONArray components = settings.optJSONArray("components");
        for (int i = 0; components != null && i < components.length(); i++) {
            JSONObject config = components.getJSONObject(i);
            String key = config.getString("key");
            // An unknown key gives null and is skipped with a warning, so settings with only
            // unknown keys leave the event with no components.
            QMComponentBase component = createComponent(key);
            if (component == null) {
                QL.with(mQMContext, this).w("Unknown component " + key);
                continue;
            }
            component.mComponentId = key;
            // Without a "fields" entry the component keeps whatever mFields it had.
            if (config.has("fields")) {
                component.mFields = config.getJSONObject("fields");
            }
            mComponents.put(key, component);
        }
        // Two passes: every component finishes setup before any onPostSetup runs, so onPostSetup
        // can rely on its sibling components being set up.
        for (QMComponent component : mComponents.values()) {
            component.setup(mContext);
        }
        for (QMComponent component : mComponents.values()) {
            component.onPostSetup(mContext);
        }
    }

    /**
     * Matches the key against four component keys in order; any other key returns null.
     */
    private QMComponentBase createComponent(String key) {
        if (QMLogonComponent.getComponentKey().equals(key)) {
            return new QMLogonComponent(mContext, this);
        } else if (QMAttendeesComponent.getComponentKey().equals(key)) {
            return new QMAttendeesComponent(mContext, this);
        } else if (QMSurveysComponent.getComponentKey().equals(key)) {
            return new QMSurveysComponent(mContext, this);
        } else if (QMPushMessagingComponent.getComponentKey().equals(key)) {
            return new QMPushMessagingComponent(mContext, this);
        }
        return null;
    }

    public QMContext getQMContext() {
        return mQMContext;
    }

    public String getAppId() {
        return mQMContext.getAppId();
    }

    public String getAppUuid() {
        return mQMContext.getUuid();
    }

    public String getAppShortName() {
        return mSettings.optString("shortName");
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getRPCUrl(String method) {
        // Plain concatenation: a base of "B" and method "login" give "B/rpc/login". A base that
        // ends in "/" would give a double slash.
        return mBaseUrl + "/rpc/" + method;
    }

    private QMQuickEvent getContainer() {
        return mContainer == null ? this : mContainer;
    }

    /**
     * @return true when the container's logon type is container level
     */
    public boolean isContainerLogin() {
        // The container's logon component decides, not this event's. The result is false when the
        // container has no logon component.
        QMComponent logon = getContainer().mComponents.get(QMLogonComponent.getComponentKey());
        return logon != null && ((QMLogonComponent) logon).getLogonType() == QMLogonComponent.LOGON_TYPE.ContainerLevel;
    }

    public QMUserManager getQMUserManager() {
        return mUserManager;
    }

    public QMUserManager getQMContainerUserManager() {
        // For the container this is the same object that getQMUserManager returns.
        return getContainer().mUserManager;
    }

    public Map<String, QMComponent> getQMComponentsByKey() {
        // Returns the live map, so a caller's changes alter this event's components.
        return mComponents;
    }

    public QMQuickEvent getQuickEventComponent() {
        return this;
    }

    public NetworkManager getNetworkManager() {
        return mNetworkManager;
    }

    public WebserviceCacheManagerInterface getWebCacheManager() {
        // One shared instance for all events, not one per event.
        return UrlCache.getInstance();
    }

    public QMMultiEventManager getMultiEventManager() {
        return mMultiEventManager;
    }

    public QMPushMessagingComponent getPushMessagingComponent() {
        // Null when the settings listed no push messaging component.
        return (QMPushMessagingComponent) mComponents.get(QMPushMessagingComponent.getComponentKey());
    }

    public LastServerUpdateDAO getLastServerUpdateDAO() {
        // A new DAO on each call, over this event's database.
        return new LastServerUpdateDAO(mDatabaseManager);
    }

    /**
     * @return null: no data updates are scheduled for this event
     */
    public DataUpdates getDataUpdateManager() {
        return null;
    }

    /**
     * Returns null like getDataUpdateManager, so callers must check for null.
     */
    public DataUpdates getDataUpdateScheduler() {
        return null;
    }

    public QMAnalyticsHelper getQMAnalyticsHelper() {
        return mAnalyticsHelper;
    }

    public QMSPManagerImpl getEventSharedPreferences() {
        // A new wrapper on each call over the file "event_" + appId, so events never share these
        // keys.
        return new QMSPManagerImpl(mContext, "event_" + getAppId());
    }

    public QMSharedPreferenceManager getPersistenceSharedPreferences(Context context) {
        // Ignores this event: it opens the shared "persistence" file through the context it is
        // given.
        return new QMSPManagerImpl(context);
    }

    public void setLastLogonTime(long time, String attendeeId) {
        // The time is stored as a string. The two values are written by separate edits.
        getEventSharedPreferences().putStringSharedPreferences("lastLogonTime", String.valueOf(time));
        getEventSharedPreferences().putStringSharedPreferences("lastLogonAttendeeId", attendeeId);
    }

    public QPicContext getQPicContext() {
        // Created on the first call and reused after that.
        if (mQPicContext == null) {
            mQPicContext = new QPicContext(this);
        }
        return mQPicContext;
    }

    public QMLocaleManager getLocaler() {
        return mLocaler;
    }

    /**
     * Returns the same object as getLocaler.
     */
    public QMLocaleManager getQMEventLocaleManager() {
        return mLocaler;
    }

    public NetworkManager getFileDownloader() {
        // The network manager also serves as the file downloader.
        return mNetworkManager;
    }

    public QMDatabaseManager getDatabaseManager() {
        return mDatabaseManager;
    }

    public QMQuickEvent getNotificationProvider() {
        return this;
    }

    /**
     * Records the count of unread notifications of one of this container's events.
     */
    public void setNotificationForQuickEvent(String appId, int count) {
        // The count is stored as a string under "notifications_" + appId in this event's
        // preferences; for example, appId "X" and count 5 store "5" under "notifications_X".
        getEventSharedPreferences().putStringSharedPreferences("notifications_" + appId, String.valueOf(count));
    }

    /**
     * Tears the components down and closes the database, which reopens when next used.
     */
    public void tearDown() {
        // Components are torn down in settings order before the database closes, so their teardown
        // can still use it.
        for (QMComponent component : mComponents.values()) {
            component.tearDown();
        }
        mDatabaseManager.close();
    }
}
