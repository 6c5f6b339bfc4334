/*
 * Resolves, in onCreate, the event and component named by the intent extras through the
 * multi-event manager. It then lets a subclass place its first fragment into the layout's
 * fragment_content container. Later fragments are swapped with setFragmentContent and read back
 * with getCurrentFragmentContent.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dralatix.core.QMContext;
import com.dralatix.nsevents.R;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Base of the activities that show one fragment of a component under the action bar. The
 * component comes from the intent's "component_id" and "snapEventAppId".
 */
public abstract class QMToolbarFragmentActivity extends AppCompatActivity {

    protected QMComponent qmComponent;
    protected QMContext qmContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindFragments runs, since fragments are placed into its
        // fragment_content view.
        setContentView(getActivityLayout());
        Bundle extras = getIntent().getExtras();
        // getQuickEvent returns the container itself when snapEventAppId is missing or equals the
        // container's app id, otherwise a newly loaded listed event.
        QMQuickEvent quickEvent = new MultiEventManagerAccessor(this).getMultiEventManager().getQuickEvent(this, extras.getString("snapEventAppId"));
        qmComponent = quickEvent.getQMComponentsByKey().get(extras.getString("component_id"));
        qmContext = quickEvent.getQMContext();
        // On recreation the fragment manager restores the fragments it held, so they are bound
        // only on a first creation.
        if (savedInstanceState == null) {
            bindFragments();
        }
    }

    protected int getActivityLayout() {
        return R.layout.list_fragment_activity_basic;
    }

    /**
     * Titles the action bar with the intent's "activity_title", else the component's title.
     */
    protected void setupActivity() {
        String title = getIntent().getStringExtra("activity_title");
        setTitle(title != null ? title : qmComponent.getTitle());
    }

    protected abstract void bindFragments();

    protected void bindContents() {
    }

    protected void styleViews() {
    }

    public void setFragmentContent(QMFragment fragment) {
        // commitNow attaches the fragment before returning, so getCurrentFragmentContent sees it
        // straight away.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitNow();
    }

    protected <T> T getCurrentFragmentContent(Class<T> fragmentClass) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Gives null when the container is empty or holds another type, since isInstance(null) is
        // false.
        return fragmentClass.isInstance(fragment) ? fragmentClass.cast(fragment) : null;
    }
}
