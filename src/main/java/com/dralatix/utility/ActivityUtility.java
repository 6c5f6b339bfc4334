/*
 * Static helpers for screens: a network check with and without a user message, a progress dialog
 * fragment that is shown and dismissed by a shared tag, the window width, and deep link parsing.
 */
package com.dralatix.utility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.dralatix.nsevents.R;

public class ActivityUtility {

    private static final String PROGRESS_DIALOG_TAG = "progressDialog";

    public static boolean isOnline(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Like isOnline, and tells the user when the action can't run offline.
     */
    public static boolean isOnlineForAction(Context context) {
        boolean online = isOnline(context);
        if (!online) {
            // The toast appears only when offline; the caller still gets false and should skip the
            // action.
            Toast.makeText(context, R.string.ALERT_NO_NETWORK, Toast.LENGTH_SHORT).show();
        }
        return online;
    }

    public static void showProgressDialog(FragmentManager fragmentManager, String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        // The fragment is added at once, so a following dismissProgressDialog can find it by tag,
        // and the state-loss variant does not throw after the host's state is saved. Calling show
        // twice adds two fragments under one tag, and dismiss removes only the one
        // findFragmentByTag returns.
        fragmentManager.beginTransaction().add(fragment, PROGRESS_DIALOG_TAG).commitNowAllowingStateLoss();
    }

    public static void dismissProgressDialog(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(PROGRESS_DIALOG_TAG);
        // The instanceof check also covers the case where no dialog is showing, because the lookup
        // then returns null.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return the target as a Uri, encoded first when asked; null for an empty target
     */
    public static Uri getDeeplinkUri(String target, boolean encodeTarget) {
        if (TextUtility.isEmpty(target)) {
            return null;
        }
        // Encoding escapes the whole target, including ":" and "/", so "a b" becomes "a%20b" and
        // the result has no scheme.
        return Uri.parse(encodeTarget ? Uri.encode(target) : target);
    }

    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            // The message is read from the arguments, so it also appears when the fragment is
            // recreated.
            dialog.setMessage(getArguments().getString("message"));
            return dialog;
        }
    }
}
