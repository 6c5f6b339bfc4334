/*
 * Handles push messages delivered as GCM intents: onHandleIntent sorts each intent by message
 * type, only real messages continue into onMessage, and every intent is passed to
 * QMGCMBroadcastReceiver.completeWakefulIntent at the end. onMessage first injects dependencies
 * and sets appComponentAccessor, then shows a notification keyed by the message id, runs any S2MC
 * command and persists the message. saveMessage works out which event owns the message, either the
 * container event or another event looked up by UUID, and stores a DataHolder through that event's
 * PushMessageDAO. handleS2MC reads appComponentAccessor, so it depends on onMessage having set it
 * first.
 */
package com.dralatix.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dralatix.conference.pushmessaging.QMPushMessagingComponent;
import com.dralatix.conference.pushmessaging.dao.DataHolder;
import com.dralatix.conference.pushmessaging.dao.PushMessageDAO;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.dao.MyContainerQuickEventDAOImpl;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.tools.notification.Notifier;
import com.dralatix.nsevents.R;
import com.dralatix.quickstart.configuration.AppComponentAccessor;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.s2mc.QMS2MC;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import javax.inject.Inject;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GCMIntentService extends IntentService {
 
	/**
	 * Filled only by the injection in onMessage; both injected fields stay null before that.
	 */
	@Inject
	Notifier mNotifier;

	@Inject
	QMMultiEventManager multiEventManager;

	/**
	 * Set in onMessage and read by handleS2MC to get the upgrade object passed to wipe.
	 */
	private AppComponentAccessor appComponentAccessor;

	public GCMIntentService() {
		// IntentService uses this string to name its worker thread.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// Intents without extras skip all handling but still reach completeWakefulIntent below.
		if (extras != null && !extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				onError(this, extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				onDeletedMessages(this, -1);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				onMessage(getApplicationContext(), intent);
			}
		}
		// Runs for every intent, including ignored types and empty extras, after handling has
		// finished.
		QMGCMBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	protected void onMessage(Context context, Intent intent) {
		// Injection happens here rather than in a constructor, so mNotifier and multiEventManager
		// exist only from this point on.
		appComponentAccessor = new AppComponentAccessor(context.getApplicationContext());
		appComponentAccessor.getAppComponent().inject(this);

		String appId = intent.getExtras().getString("appId");
		QMContext qmContext = new QMContext(appId);
		String message = intent.getExtras().getString("message");
		QL.with(qmContext, this).key("[Push]").i(
				"Push for appId " + appId + ", " + "Message is " + message);
		String custom = intent.getExtras().getString("custom", "");
		String messageHash;
		try {
			JSONObject messageJson = new JSONObject(custom);
			// pushMessageSourceId has the form eventUuid/messageId, so "e1/42" yields "42"; an
			// empty or non-JSON custom value, a missing key or a value without a slash all fall
			// through to the send time.
			messageHash = messageJson.getString("pushMessageSourceId").split(
					"/")[1];
		} catch (JSONException | IndexOutOfBoundsException e) {
			messageHash = intent.getExtras().get("google.sent_time")
					.toString();
		}
		// The notification id is the hash of the message id, so a second push with the same id
		// replaces the earlier notification instead of stacking.
		mNotifier.showNotification(context, null, messageHash.hashCode(),
				context.getString(R.string.AppName), message,
				intent);
		
		// The command runs before the save, and a SQLiteException from saving is only logged, so
		// neither the notification nor the command depends on the save succeeding.
		handleS2MC(context, intent.getExtras());

	    try {
	        saveMessage(intent.getExtras());
	    } catch (SQLiteException e) {
	        QL.with(qmContext,this).e("SQLiteException saving push msg");
	    }
	}

	protected void handleS2MC(Context context, Bundle bundle) {
		String appId = bundle.getString("appId");
		QMContext qmContext = new QMContext(appId);
		String s2mcCommand = bundle.getString("command");
		// Bundles without a command value are ordinary pushes and are ignored here.
		if (!TextUtils.isEmpty(s2mcCommand)) {
			QL.with(qmContext, this).key("[S2MC]").i(
					"Received an S2MC message: Command is " + s2mcCommand);
			QMS2MC s2mc = new QMS2MC(bundle, context);
			// Only WIPE, compared case-insensitively, takes an action; any other command is only
			// logged.
			if (s2mc.getCommand().equalsIgnoreCase("WIPE")) {
				QL.with(qmContext, this).key("[S2MC]").i(
						"Executing Wipe command");
				s2mc.wipe(appComponentAccessor.getAppUpgrade());
			}
		}
	}

	protected void onDeletedMessages(Context context, int total) {}

	public void onError(Context context, String errorId) {}


	/**
	 * Returns true only when the DAO reports the notification saved; type other than 0, no
	 * container event, an unparsable payload, an unknown event UUID or a missing push component
	 * all yield false.
	 */
	private boolean saveMessage(Bundle data) throws SQLiteException {
		// Return false unless a notification is successfully saved
		boolean success = false;

		if (data != null && !data.isEmpty()) {
			if (data.containsKey("type") && data.getInt("type") == 0) {
				QMQuickEvent eventContainer = multiEventManager
						.getContainerQuickEvent();
				// The container event is loaded from storage when it is not already held in
				// memory.
				if (eventContainer == null) {
					eventContainer = multiEventManager
							.loadContainerQuickEvent(this);
				}
				if (eventContainer != null) {
					QMContext containerContext = eventContainer.getQMContext();
					QMLocaleManager localeManager = eventContainer
							.getQMEventLocaleManager();
					QMDatabaseManager databaseManager = eventContainer
							.getDatabaseManager();

					String eventUuid;
					String messageId;
					String deepLinkUri = null;
					String customPayload = data.getString("custom");

					try {
						JSONObject customJSON = new JSONObject(customPayload);
						String pushMessageSource = customJSON
								.getString("pushMessageSourceId");
						// With "e1/m9" this gives eventUuid "e1" and messageId "m9"; a value
						// without a slash throws IndexOutOfBoundsException, which is caught below.
						String[] parsedIds = pushMessageSource.split("/");
						eventUuid = parsedIds[0];
						messageId = parsedIds[1];

						String deepLinkTarget = customJSON
								.optString("deepLinkTarget");
						Uri uri = ActivityUtility.getDeeplinkUri(
								deepLinkTarget, false);
						if (uri != null) {
							deepLinkUri = uri.toString();
						}
					} catch (JSONException | IndexOutOfBoundsException
							| NullPointerException e) {
						// Any parse failure is logged and ends the method with false before the
						// database is touched.
						e.printStackTrace();
						QL.with(eventContainer.getQMContext(), this).e(
								e.getMessage());
						return success;
					}

					QMQuickEvent eventToUse = eventContainer;
					// A message for another event needs that event's appID, looked up by UUID in
					// the container's database.
					if (!TextUtility.equals(eventUuid, eventContainer.getAppUuid())) {
						MyContainerQuickEventDAOImpl containerDAO = new MyContainerQuickEventDAOImpl(
								this, containerContext, localeManager,
								databaseManager);

						// Load the event context and create a new quick event
						Cursor c = containerDAO.getQuickEventByUUID(eventUuid);
						// Exactly one matching row is required; zero or several rows end the
						// method with false.
						if (c.moveToFirst() && c.getCount() == 1) {
							String appId = c.getString(c.getColumnIndex("appID"));
							c.close();
							QMContext eventContext = new QMContext(appId, eventUuid);
							eventToUse = multiEventManager.loadQuickEvent(this, eventContext);
						} else {
							c.close();
							return success;
						}
					}
					// Events without a push messaging component are skipped and the method returns
					// false.
					QMPushMessagingComponent component = (QMPushMessagingComponent) eventToUse.getQMComponentsByKey().get(QMPushMessagingComponent.getComponentKey());
					if (component != null) {
						DataHolder dh = new DataHolder.Builder().
								uuid(eventUuid).
								payload(customPayload).
								message(data.getString("message")).
								timestamp(Long.toString(data.getLong("google.sent_time", 0L))).
								pushMessageId(messageId).
								eventName(eventToUse.getAppShortName()).
								type(0).
								deeplinkUri(deepLinkUri).
								build();
						final PushMessageDAO pushDao = component.getPushMessageDAO(eventToUse);
						// The DAO is taken from the event before it is torn down, and the save
						// then goes through that DAO.
						eventToUse.tearDown();
						success = pushDao.saveNotification(dh);
					}
				}
			}
		}
		return success;
	}
}
