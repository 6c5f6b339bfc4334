/*
 * Base for the app's screens. onCreate resolves the screen's event, component, context and
 * localizer from the "snapEventAppId" and "component_id" strings in the fragment's arguments, or
 * in the activity's intent extras when there are none; onCreateView then has the subclass fill a
 * padded vertical column, wraps it in a ScrollView and styles it. Helpers add text and buttons,
 * show dialogs, report analytics under the component's name and post work to the UI thread.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralatix.core.QMContext;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

/**
 * Base of the app's screens. Finds its component from the "component_id" and "snapEventAppId"
 * of its arguments, or of its activity's intent when it has none, and shows its content in a
 * scrolling column.
 */
public abstract class QMFragment extends Fragment {

    protected QMComponent qmComponent;
    protected QMQuickEvent qmQuickEvent;
    protected QMContext qmContext;
    protected QMLocaleManager localer;
    protected Context mContext;
    protected View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initData(), which needs it to reach the application.
        mContext = getActivity();
        initData(savedInstanceState);
    }

    protected void initData(Bundle savedInstanceState) {
        // Arguments win even if they lack the keys; with no arguments and no intent extras, args
        // is null and the next line throws.
        Bundle args = getArguments() != null ? getArguments() : getActivity().getIntent().getExtras();
        qmQuickEvent = new MultiEventManagerAccessor(mContext).getMultiEventManager().getQuickEvent(mContext, args.getString("snapEventAppId"));
        qmComponent = qmQuickEvent.getQMComponentsByKey().get(args.getString("component_id"));
        qmContext = qmQuickEvent.getQMContext();
        localer = qmQuickEvent.getLocaler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: density 2.0 gives 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        addContent(content);
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(content);
        mView = scrollView;
        // Runs after mView is set, since styleViews() colors it.
        styleViews();
        return mView;
    }

    /**
     * Adds the screen's views to its column.
     */
    protected abstract void addContent(LinearLayout content);

    protected TextView addText(LinearLayout content, String text) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        content.addView(textView);
        return textView;
    }

    protected void addButton(LinearLayout content, String text, View.OnClickListener listener) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setOnClickListener(listener);
        content.addView(button);
    }

    /**
     * Shows the message in a dialog with an OK button.
     */
    protected void showMessage(String message) {
        // The button has no listener, so it only dismisses the dialog; its label comes from the
        // event's localizer.
        new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton(localer.getString(L.BUTTON_OK), null).show();
    }

    protected void styleViews() {
        mView.setBackgroundColor(Color.WHITE);
    }

    public QMQuickEvent getQMQuickEvent() {
        return qmQuickEvent;
    }

    protected void reportAnalytics(String action, String... values) {
        // Throws NullPointerException when qmComponent is null.
        qmQuickEvent.getQMAnalyticsHelper().reportAnalyticsByKey(qmComponent.getAnalyticsName(), action, values);
    }

    protected void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        // Once the fragment is detached getActivity() is null and the runnable is dropped.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Leaves this screen.
     */
    protected void requestReturnToPreviousState() {
        Activity activity = getActivity();
        if (activity != null) {
            // Finishes the whole activity, not just this fragment.
            activity.finish();
        }
    }

    protected boolean getMenuItemIsVisible(int itemId) {
        // Every menu item is shown unless a subclass overrides this.
        return true;
    }
}
