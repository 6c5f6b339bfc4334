/*
 * Shows a login-required message with a login button that starts the logon component's main view
 * activity. The activity is started plainly, not for a result, so this fragment does not react
 * when the log on ends.
 */
package com.dralatix.conference.logon.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;

/**
 * Stands for a feature that needs a log on: says so and offers the logon screen.
 */
public class LoginForComponentWarningFragment extends QMFragment {

    public static LoginForComponentWarningFragment newInstance(Bundle args) {
        LoginForComponentWarningFragment fragment = new LoginForComponentWarningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addContent(LinearLayout content) {
        addText(content, localer.getString(L.LABEL_LOGIN_REQUIRED_MESSAGE));
        addButton(content, localer.getString(L.LABEL_LOGIN), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // qmComponent is cast to QMLogonComponent at click time, so it must be the logon
                // component by then.
                startActivity(((QMLogonComponent) qmComponent).getMainViewIntent(mContext));
            }
        });
    }
}
