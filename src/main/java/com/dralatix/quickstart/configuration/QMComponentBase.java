package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of every component: its event, its id and the fields that the event's settings give it.
 * A component without screens keeps the defaults, which offer none.
 */
public abstract class QMComponentBase implements QMComponent {

    private final QMQuickEvent mQuickEvent;
    private String mTitle;
    // Set by the event from its settings when it creates the component
    String mComponentId;
    /**
     * Empty until the event fills it. getField then returns null for every name.
     */
    JSONObject mFields = new JSONObject();

    /**
     * The context is not kept.
     */
    public QMComponentBase(Context context, QMQuickEvent quickEvent) {
        mQuickEvent = quickEvent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public String getStringKey() {
        return mComponentId;
    }

    @Override
    public void setup(Context context) {
    }

    protected Set<String> getDependentComponentKeys() {
        // Returns a new set on each call. By default a component depends on no others.
        return new HashSet<String>();
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void onPostSetup(Context context) {
    }

    public void refresh() {
    }

    public void refresh(QMCallback callback) {
    }

    public Intent getDetailIntent(Context context, QMObject qmObject) {
        return null;
    }

    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        return null;
    }

    public Intent getMainViewIntent(Context context) {
        return null;
    }

    public QMFragment getMainFragment(Bundle extras) {
        return null;
    }

    public Intent getSearchIntent(Context context) {
        return null;
    }

    @Override
    public QMDetailViewFragmentHelper getDetailFragmentInterface() {
        return null;
    }

    public QMQuickEvent getQuickEventComponent() {
        // Delegates to the event.
        return mQuickEvent.getQuickEventComponent();
    }

    public QMQuickEvent getQMQuickEvent() {
        return mQuickEvent;
    }

    @Override
    public String getComponentId() {
        return mComponentId;
    }

    /**
     * @return the configured field, or null when the settings do not give it
     */
    public String getField(String name) {
        // isNull is true for an absent key and for JSON null, so both give null. Other values
        // become strings, so 42 gives "42".
        return mFields.isNull(name) ? null : mFields.optString(name);
    }

    public Bundle prepareBundle(Context context, QMObject qmObject) {
        // Context and object are ignored. The cast picks the Bundle overload.
        return prepareBundle((Bundle) null);
    }

    public Bundle prepareBundle(Context context) {
        return prepareBundle((Bundle) null);
    }

    /**
     * A copy of the extras with the keys that screens use to find this component again.
     */
    public Bundle prepareBundle(Bundle extras) {
        // Copies the extras, so the caller's bundle is not changed. Existing values of the two
        // keys are overwritten.
        Bundle b = extras == null ? new Bundle() : new Bundle(extras);
        b.putString("component_id", getComponentId());
        // QMToolbarFragmentActivity reads these two keys to find the component again.
        b.putString("snapEventAppId", mQuickEvent.getAppId());
        return b;
    }

    public QMLocaleManager getLocaler() {
        return mQuickEvent.getLocaler();
    }

    @Override
    public String getAnalyticsName() {
        // Defaults to the id, which is null until the event sets it.
        return mComponentId;
    }

    /**
     * @return true when the event's settings list this component
     */
    public boolean isConfigured() {
        // Only the event sets the id, so this stays false until then.
        return mComponentId != null;
    }
}
