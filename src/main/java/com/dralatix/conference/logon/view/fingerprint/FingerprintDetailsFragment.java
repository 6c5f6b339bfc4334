/*
 * Shows the fingerprint opt-in message with an enable button and a not-now button. Either choice
 * stores the opt-in value, marks the prompt as seen and closes with RESULT_OK, so declining also
 * ends the prompt.
 */
package com.dralatix.conference.logon.view.fingerprint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;

/**
 * Asks once whether to log on with a fingerprint, records the answer and closes.
 */
public class FingerprintDetailsFragment extends QMFragment {

    public static FingerprintDetailsFragment newInstance(Bundle args) {
        FingerprintDetailsFragment fragment = new FingerprintDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addContent(LinearLayout content) {
        addText(content, localer.getString(L.LABEL_FINGERPRINT_OPTIN_MESSAGE));
        addButton(content, localer.getString(L.BUTTON_ENABLE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(true);
            }
        });
        addButton(content, localer.getString(L.BUTTON_NOT_NOW), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(false);
            }
        });
    }

    /**
     * RESULT_OK is set for both answers, so the result code says only that a choice was made; the
     * choice itself is kept in the stored opt-in.
     */
    private void choose(boolean optIn) {
        QMLogonComponent logonComponent = (QMLogonComponent) qmComponent;
        logonComponent.setFingerprintOptin(mContext, optIn);
        logonComponent.setHasSeenFingerprintOptin();
        getActivity().setResult(Activity.RESULT_OK);
        requestReturnToPreviousState();
    }
}
