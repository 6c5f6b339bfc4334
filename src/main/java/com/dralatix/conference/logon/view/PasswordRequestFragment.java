package com.dralatix.conference.logon.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.tools.log.QL;
import com.dralatix.nsevents.R;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.qmactivity.detailwidget.QMDetailsViewFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Screen where the user enters an email address to ask for a password to be created or reset. The
 * request type comes from the fragment arguments.
 */
public class PasswordRequestFragment extends QMDetailsViewFragment {
	public static final String TAG = PasswordRequestFragment.class.getName();

	private QMLogonComponent mLogonComponent;

	private int mP4ssw0rdRequestType;

	/**
	 * These are compared exactly with the server's response body to pick which failure dialog to
	 * show.
	 */
	private final String DUPLICATE_EMAIL = "Duplicate email";
	private final String EXTERNAL_AUTHENTICATION_USER = "External Authentication User";

	public static PasswordRequestFragment newInstance(Bundle args) {
		PasswordRequestFragment frag = new PasswordRequestFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		mLogonComponent = (QMLogonComponent) qmComponent;

		// getArguments() is used here without a null check, so this fragment must be created
		// through newInstance with a non-null bundle.
		mP4ssw0rdRequestType = getArguments().getInt("p4ssw0rdRequestType");

		try {
			// Retrieve the detail fragment helper from the logon component
			mDetailViewFragmentHelper = mLogonComponent.getPasswordRequestFragmentHelper();
			mDetailViewFragmentHelper.attachFragment(this, savedInstanceState);
		}
		catch (Exception e) {
			QL.with(qmContext, this).e("Exception during onCreate()", e);
		}

		// If getting or attaching the helper threw, the exception was only logged. This check
		// still stops the fragment from starting with no helper.
		if (mDetailViewFragmentHelper == null) {
			throw new IllegalArgumentException(QMDetailViewFragmentHelper.class.getSimpleName() + " must be provided by the " + QMComponent.class.getSimpleName());
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Update the item visible or gone state based on
		// getMenuItemIsVisible(menuItem.getItemId())
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			item.setVisible(getMenuItemIsVisible(item.getItemId()));
		}
	}

	/**
	 * Submit the user's email address to the webservice
	 * 
	 * @param email
	 */
	public void submitEmailAddress(String email) {
		// Blank input does nothing. A null email would throw here.
		if (email.trim().length() > 0) {
			// check network availability
			if (ActivityUtility.isOnlineForAction(mContext)) {
				// send request
				String message = localer.getContainerString(L.ALERT_SENDING, getString(R.string.ALERT_SENDING));
				ActivityUtility.showProgressDialog(getChildFragmentManager(), message);
				// Only the create and reset types send a request; the flag passed differs between
				// them. With any other type the progress dialog is shown but nothing dismisses it.
				switch (mP4ssw0rdRequestType) {
				case QMLogonComponent.CREATE_P4SSW0RD:
					mLogonComponent.requestPassword(updateUICallback(), email.trim(), false);
					break;
				case QMLogonComponent.RESET_P4SSW0RD:
					mLogonComponent.requestPassword(updateUICallback(), email.trim(), true);
					break;
				}
			}
		}
	}

	private QMCallback<Boolean> updateUICallback() {
		return new QMCallback<Boolean>() {
			@Override
			public void done(Boolean result, Exception ex) {
				ActivityUtility.dismissProgressDialog(getChildFragmentManager());
				// Unboxing a null result would throw here.
				if (result) {
					reportAnalytics("success:primary", qmQuickEvent.getQMUserManager().getUserAttendeeId());
				} else {
					reportAnalytics("failure:primary");
				}

				// RESULT_OK is set even when the request failed.
				getActivity().setResult(Activity.RESULT_OK);

				// If the email is duplicate then show email taken dialog
				if (!result && ((ex instanceof NetworkManagerException) && DUPLICATE_EMAIL.equals(((NetworkManagerException) ex).getResponseData()))) {
					showEmailClashDialog();
				} else if (!result && ((ex instanceof NetworkManagerException) && EXTERNAL_AUTHENTICATION_USER.equals(((NetworkManagerException) ex).getResponseData()))) {
					showExternalAuthenticationUserDialog();
				} else if (result) {
					showEmailSentDialog();
				} else {
					displayAlertDialog(null, localer.getString(L.ALERT_PASSWORD_REQUEST_FAILURE_MESSAGE), false);
				}
			}
		};
	}

	/**
	 * Helper to display an alert dialog
	 * 
	 * @param title
	 * @param message
	 * @param returnToPrevious
	 */
	protected void displayAlertDialog(final String title, final String message, final boolean returnToPrevious) {
		// The request callback may not run on the UI thread, so the dialog is built and shown on
		// it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
				if (!TextUtility.isEmpty(title)) {
					dialogBuilder.setTitle(title);
				}
				if (!TextUtility.isEmpty(message)) {
					dialogBuilder.setMessage(message);
				}
				dialogBuilder.setPositiveButton(localer.getString(L.BUTTON_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						hideKeyboard();
						if (returnToPrevious) {
							requestReturnToPreviousState();
						}
					}
				});
				dialogBuilder.show();
			}
		});
	}

	/**
	 * Alert the user their email address is duplicated
	 */
	protected void showEmailClashDialog() {
		String message = localer.getString(L.LABEL_LOGON_UNIQUE_EMAIL_MESSAGE);
		displayAlertDialog(null, message, false);
	}

	/**
	 * Alert the user that they are an external authentication user and
	 * return to the previous state
	 */
	protected void showExternalAuthenticationUserDialog() {
		String message = localer.getString(L.LABEL_LOGON_EXTERNAL_AUTHENTICATION_MESSAGE);
		displayAlertDialog(null, message, true);
	}

	/**
	 * Display the email sent dialog and return to the previous state
	 */
	protected void showEmailSentDialog() {
		String message = "";
		// For any other type the message starts empty, so only the line telling
		// the user to check their inbox is shown.
		switch (mP4ssw0rdRequestType) {
		case QMLogonComponent.CREATE_P4SSW0RD:
			message = localer.getString(L.ALERT_CREATE_PASSWORD_EMAIL_SENT_MESSAGE);
			break;
		case QMLogonComponent.RESET_P4SSW0RD:
			message = localer.getString(L.ALERT_UPDATE_PASSWORD_EMAIL_SENT_MESSAGE);
			break;
		}
		message = message + "\n" + localer.getString(L.ALERT_CHECK_EMAIL_INBOX_MESSAGE);
		displayAlertDialog(localer.getString(L.ALERT_PASSWORD_EMAIL_SENT_TITLE), message, true);
	}

	/**
	 * Hide the keyboard of the currently focused view
	 */
	protected void hideKeyboard() {
		Activity activity = getActivity();
		if (activity != null) {
			TextUtility.hideKeyboardFromTextView(activity.getCurrentFocus());
		}
	}

	@Override
	protected void styleViews() {
		if (getQMQuickEvent().isContainerLogin()) {
			Drawable d = getResources().getDrawable(R.drawable.bg_master_app);
			mView.setBackgroundDrawable(d);
		} else
			super.styleViews();
	}

}
