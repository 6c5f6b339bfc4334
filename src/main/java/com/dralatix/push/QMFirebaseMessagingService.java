/*
 * Receives Firebase data messages and token refreshes. onNewToken registers a new token, together
 * with the user's authentication token, through the current event's push component.
 * onMessageReceived accepts only payloads carrying appId, message and custom, copies them into a
 * Bundle marked type 0 with the send time, shows a notification and hands the Bundle to
 * saveMessage. saveMessage resolves the owning event, either the container event or one loaded by
 * UUID, stores a DataHolder through its PushMessageDAO and tears that event down in a finally
 * block. Injection is lazy through injectOnFirstUse, and mNotifier falls back to a directly built
 * NotifierImpl.
 */
package com.dralatix.push;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dralatix.conference.pushmessaging.QMPushMessagingComponent;
import com.dralatix.conference.pushmessaging.dao.DataHolder;
import com.dralatix.conference.pushmessaging.dao.PushMessageDAO;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.dao.MyContainerQuickEventDAOImpl;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.tools.notification.Notifier;
import com.dralatix.core.tools.notification.NotifierImpl;
import com.dralatix.nsevents.R;
import com.dralatix.quickstart.configuration.AppComponentAccessor;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class QMFirebaseMessagingService extends FirebaseMessagingService {

    private static String TAG = QMFirebaseMessagingService.class.getSimpleName();

	/**
	 * Filled lazily by injectOnFirstUse rather than when the service is created.
	 */
	@Inject
    Notifier mNotifier;

    @Inject
	QMMultiEventManager multiEventManager;

	@Override
	public void onNewToken(String token) {
		injectOnFirstUse();
		// If injection left the manager null, the token is handed to the superclass instead.
		if(multiEventManager != null) {
			QMQuickEvent eventContainer = multiEventManager.getCurrentQuickEvent();
			String userToken = eventContainer.getQMUserManager().getUserAuthenticationToken();
			QMPushMessagingComponent component = (QMPushMessagingComponent) eventContainer.getQMComponentsByKey().get
					(QMPushMessagingComponent.getComponentKey());
			if (component != null) {
				component.registerForPush(this, userToken, token);
			} else {
				// The failure is logged under the current event's appId.
				QMContext qmContext = new QMContext(eventContainer.getAppId());
				QL.with(qmContext, this).e("unable to register, PushComponent is null");
			}
		} else {
			super.onNewToken(token);
		}
	}

    @Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "onMessageReceived()");
		Map<String, String> data = remoteMessage.getData();

		// Payloads missing any of these three keys produce no notification and no saved message.
		if(data.containsKey("appId")
		   && data.containsKey("message")
		   && data.containsKey("custom")) {

			Bundle dataBundle = new Bundle();
			// Firebase data values are all strings and are copied into the Bundle unchanged.
			for(String key : data.keySet()) {
				dataBundle.putString(key, data.get(key));
				Log.d(TAG, "key = " + key + " => "
						+ data.get(key));
			}

			// saveMessage stores only bundles whose type is 0, so this marker lets the push be
			// saved.
			dataBundle.putInt("type", 0);

			// Kept as a string: it becomes the saved timestamp and is the fallback for the
			// notification key.
			dataBundle.putString("google.sent_time",
								 Long.toString(remoteMessage.getSentTime()));

			Intent intent = new Intent();
			// The same extras travel to the notifier and to saveMessage.
			intent.putExtras(dataBundle);

			String appId = dataBundle.getString("appId", "");
			QMContext qmContext = new QMContext(appId);
			String message = dataBundle.getString("message");
			QL.with(qmContext, this).key("[Push]").i(
					"Push for appId " + appId + ", " + "Message is " + message);
			String custom = dataBundle.getString("custom", "");
			String messageHash;
			try {
				JSONObject messageJson = new JSONObject(custom);
				// For "e1/42" the key is "42"; a payload that is not JSON, lacks the key or has no
				// slash uses the send time instead.
				messageHash = messageJson.getString("pushMessageSourceId").split(
						"/")[1];
			} catch (JSONException | IndexOutOfBoundsException e) {
				messageHash = dataBundle.getString("google.sent_time", "");
			}

			// On this path injectOnFirstUse has not run yet unless onNewToken ran earlier, so a
			// NotifierImpl is built directly.
			if(mNotifier == null) {
				mNotifier = new NotifierImpl(this);
			}

			// Keyed by the hash of the message id, so a repeated message id replaces its earlier
			// notification.
			mNotifier.showNotification(getApplicationContext(), null,
									   messageHash.hashCode(),
									   getString(R.string.AppName), message,
									   intent);
			saveMessage(intent.getExtras());

		}
	}

	private void injectOnFirstUse() {
		// Injects only while multiEventManager is null; the same call fills mNotifier too.
		if (multiEventManager == null) {
			new AppComponentAccessor(getApplicationContext()).getAppComponent().inject(this);
		}
	}

	private void saveMessage(Bundle data) {
		if(data != null
		   && !data.isEmpty()
		   && data.containsKey("type")
		   && data.getInt("type") == 0) {
			injectOnFirstUse();

			if (multiEventManager != null) {
				QMQuickEvent eventContainer = multiEventManager.getContainerQuickEvent();
				if (eventContainer == null) {
					eventContainer = multiEventManager.loadContainerQuickEvent(this);
				}
				if (eventContainer != null) {
					QMQuickEvent eventToUse = eventContainer;
					// The finally block below tears down whichever event ends up in eventToUse,
					// including after the early returns.
					try {

						QMContext containerContext = eventContainer.getQMContext();
						QMLocaleManager localeManager = eventContainer.getQMEventLocaleManager();
						QMDatabaseManager databaseManager = eventContainer.getDatabaseManager();

						String eventUuid;
						String messageId;
						String deepLinkUri = null;
						String customPayload = data.getString("custom");

						try {
							JSONObject customJSON = new JSONObject(customPayload);
							String pushMessageSource = customJSON.getString("pushMessageSourceId");
							String[] parsedIds = pushMessageSource.split("/");
							eventUuid = parsedIds[0];
							messageId = parsedIds[1];

							String deepLinkTarget = customJSON.optString("deepLinkTarget");
							Uri uri = ActivityUtility.getDeeplinkUri(deepLinkTarget, false);
							if (uri != null) {
								deepLinkUri = uri.toString();
							}
						} catch (JSONException | IndexOutOfBoundsException e) {
							// A parse failure is logged and ends the save; the finally block still
							// tears down the container event.
							QL.with(eventContainer.getQMContext(), this).e(e.getMessage());
							return;
						}

						// A message for another event needs that event's appID, looked up by UUID
						// in the container's database.
						if (!TextUtility.equals(eventUuid, eventContainer.getAppUuid())) {
							MyContainerQuickEventDAOImpl containerDAO = new MyContainerQuickEventDAOImpl(this, containerContext, localeManager, databaseManager);

							// Load the event context and create a new quick event
							Cursor c = containerDAO.getQuickEventByUUID(eventUuid);
							// Exactly one matching row is required; the inner finally closes the
							// cursor even if loading the event throws.
							if (c.moveToFirst() && c.getCount() == 1) {
								try {
									String appId = c.getString(c.getColumnIndex("appID"));
									QMContext eventContext = new QMContext(appId, eventUuid);
									eventToUse = multiEventManager.loadQuickEvent(this, eventContext);
								} finally {
									c.close();
								}
							} else {
								c.close();
								return;
							}
						}
						// A null result from loadQuickEvent skips the save.
						if (eventToUse != null) {
							QMPushMessagingComponent component = (QMPushMessagingComponent) eventToUse.getQMComponentsByKey().get(QMPushMessagingComponent.getComponentKey());
							if (component != null) {
								DataHolder dh = new DataHolder.Builder().
										uuid(eventUuid).
										payload(customPayload).
										message(data.getString("message")).
										timestamp(data.getString("google.sent_time")).
										pushMessageId(messageId).
										eventName(eventToUse.getAppShortName()).
										type(0).
										deeplinkUri(deepLinkUri).
										build();
								final PushMessageDAO pushDao = component.getPushMessageDAO(eventToUse);
								// The DAO is taken before the event is torn down and the save goes
								// through it afterwards; the outer finally then calls tearDown on
								// eventToUse as well.
								eventToUse.tearDown();
								pushDao.saveNotification(dh);
							}
						}
					} finally {
						if (eventToUse != null) {
							eventToUse.tearDown();
						}
					}
				}
			}
		}
	}
}
