package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.core.QMContext;
import com.dralatix.nsevents.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * Holds the container event, loaded from the settings that ship with the app (res/raw), and
 * loads the events that the container lists.
 */
public class QMMultiEventManager {

    private final Context mContext;
    private QMQuickEvent mContainer;

    public QMMultiEventManager(Context context) {
        // The application context is kept, so this app-wide instance holds no activity.
        mContext = context.getApplicationContext();
    }

    public QMQuickEvent getContainerQuickEvent() {
        return mContainer;
    }

    /**
     * Loads the container from the shipped settings unless it is already loaded.
     */
    public QMQuickEvent loadContainerQuickEvent(Context context) {
        // Loaded once. Later calls return the same instance.
        if (mContainer == null) {
            Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.container_event), "UTF-8");
            try {
                // The "\\A" delimiter matches only at the start of input, so next() returns the
                // whole resource. An empty resource throws NoSuchElementException.
                loadContainerQuickEvent(context, new JSONObject(scanner.useDelimiter("\\A").next()));
            } catch (JSONException e) {
                // Malformed settings become an unchecked exception, so callers need not handle
                // JSONException.
                throw new IllegalStateException("Invalid container settings", e);
            } finally {
                scanner.close();
            }
        }
        return mContainer;
    }

    QMQuickEvent loadContainerQuickEvent(Context context, JSONObject settings) throws JSONException {
        // The container has no parent. Replaces any container already loaded.
        mContainer = new QMQuickEvent(context, settings, null, this);
        return mContainer;
    }

    /**
     * @return a new instance of the container's event with the given app id, or null when the
     * container lists none
     */
    public QMQuickEvent loadQuickEvent(Context context, QMContext qmContext) {
        QMQuickEvent container = loadContainerQuickEvent(context);
        // A missing or non-array "events" makes the loop run zero times, giving null.
        JSONArray events = container.mSettings.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            // Every entry must be an object.
            JSONObject event = events.optJSONObject(i);
            // The first entry with a matching app id wins, and later duplicates are ignored.
            if (event.optString("appId").equals(qmContext.getAppId())) {
                try {
                    // A new instance on every call, nothing is cached. Its parent is the
                    // container.
                    return new QMQuickEvent(context, event, container, this);
                } catch (JSONException e) {
                    throw new IllegalStateException("Invalid event settings", e);
                }
            }
        }
        return null;
    }

    /**
     * @return the loaded container when the app id is null or its own, else the listed event
     */
    public QMQuickEvent getQuickEvent(Context context, String appId) {
        QMQuickEvent container = loadContainerQuickEvent(context);
        if (appId == null || appId.equals(container.getAppId())) {
            return container;
        }
        return loadQuickEvent(context, new QMContext(appId));
    }

    /**
     * The app opens no event inside the container, so the container is the current event.
     */
    public QMQuickEvent getCurrentQuickEvent() {
        // Uses the held application context, so no caller context is needed.
        return loadContainerQuickEvent(mContext);
    }

    public boolean isInSnapEvent() {
        return getCurrentQuickEvent() != mContainer;
    }

    public String getContainerAppId() {
        return loadContainerQuickEvent(mContext).getAppId();
    }

    public String getCurrentQuickEventId() {
        return getCurrentQuickEvent().getAppId();
    }
}
