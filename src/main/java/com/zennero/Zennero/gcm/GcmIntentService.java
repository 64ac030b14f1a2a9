/*
 * Turns incoming GCM intents into a single status-bar notification, using an IntentService so each
 * intent is handled in turn on a worker thread. onHandleIntent sorts the intent by GCM message
 * type and passes a fallback text plus the whole extras bundle to sendNotification.
 * sendNotification picks the title, icons, colour, text and tap target from bundle keys, chiefly
 * the numeric activity_type_id. It posts the notification, then queues an unread flag on the main
 * thread. The wake lock taken by GcmBroadcastReceiver is released only after all of this returns.
 */
package com.zennero.Zennero.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zennero.Zennero.R;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.util.Pref;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

import timber.log.Timber;

public class GcmIntentService extends IntentService {
	/**
	 * Every notification is posted under this one id, so a new push replaces the previous
	 * notification instead of stacking beside it.
	 */
	public static final int NOTIFICATION_ID = 1;
	String TAG = "GcmIntentService";

	public GcmIntentService() {
		// The name is given to the worker thread; intents queue up and run one at a time on it.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any message types not
			 * recognized here are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// Send-error and deleted-message bundles go through the same builder; without an
				// activity_type_id they show only their text.
				sendNotification("Send error: " + extras.toString(), extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(
						"Deleted messages on server: " + extras.toString(),
						extras);
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Post notification of received message.
				sendNotification(extras.getString("message"), extras);
				// Logs each key name on its own line, without the values, so the payload's shape
				// shows up in the log.
				for (Object key : Arrays.asList(extras.keySet().toArray())) {
					Timber.i(key.toString());
				}
				Timber.i("Received: ", extras.toString(), ",",
						extras.getString("activity_type_id"));
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Blocking work such as the picture download is allowed here because the caller runs on the
	 * worker thread. msg is shown only when the type switch falls through to default.
	 */
	private void sendNotification(String msg, Bundle extras) {
		Timber.i("sendNotification bundle extras: ", extras.toString());
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, Init.class);
		// Init is started with the full push payload, so the screen it opens can read the same
		// keys used below.
		intent.putExtras(extras);

		// Request code 0 and FLAG_CANCEL_CURRENT cancel any earlier matching PendingIntent. Extras
		// do not count in that match, so an older notification's tap target is replaced by this
		// one's payload.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Bitmap notification_icon = null;
		// get() downloads synchronously on this thread. Any exception is logged, and both a
		// failure and a null bitmap fall through to the launcher icon below.
		try {
			notification_icon = Picasso.with(this)
					.load(extras.getString("profile_pic_url")).get();
		} catch (Exception e) {
			Timber.e(e, "Fail to load profile pic");
		}
		if (notification_icon == null) {
			notification_icon = BitmapFactory.decodeResource(
					getApplicationContext().getResources(),
					R.drawable.ic_launcher);
		}

		String content_title;
		// A missing or empty username makes the app name the title. Case 9 may later replace this
		// title.
		if (extras.getString("username") != null
				&& !extras.getString("username").isEmpty()) {
			content_title = extras.getString("username");
		} else {
			content_title = getString(R.string.zennero);
		}

		// Auto-cancel removes the notification when it is tapped. The beat icon is only a starting
		// value; most cases below swap in their own small icon.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setAutoCancel(true).setLargeIcon(notification_icon)
				.setContentTitle(content_title).setSmallIcon(R.drawable.notification_icon_beat);

		String content_message;
		String bigtext = "";

		// A push without activity_type_id, or with an unknown number, reaches default, which shows
		// the message text.
		String activity_type_id = extras.getString("activity_type_id");
		// For example, "3" selects the like case, and a missing key maps to 0 and lands in
		// default.
		switch (activity_type_id == null ? 0 : Integer.parseInt(activity_type_id)) {
		case 1: // request follow
			content_message = getString(R.string.user_activity_request_follow);
			mBuilder.setSmallIcon(R.drawable.notification_icon_friend)
					.setContentText(content_message)
					.setColor(getResources().getColor(R.color.mood_2));
			break;
		case 2: // following
			content_message = getString(R.string.user_activity_following);
			mBuilder.setSmallIcon(R.drawable.notification_icon_friend)
					.setContentText(content_message)
					.setColor(getResources().getColor(R.color.mood_2));
			break;
		case 3: // like
			content_message = getString(R.string.user_activity_like);
			mBuilder.setSmallIcon(R.drawable.notification_icon_like)
					.setContentText(content_message)
					.setColor(getResources().getColor(R.color.mood_6));
			break;
		case 4: // comment
			content_message = getString(R.string.user_activity_comment);
			mBuilder.setSmallIcon(R.drawable.notification_icon_echo)
					.setContentText(content_message)
					.setColor(getResources().getColor(R.color.mood_10));
			break;
		case 5: // echo
			String echo_mood_name = extras.getString("echo_mood_name");
			String echo_message = extras.getString("echo_message");
			// If both the mood and the message are present, the text reads as mood plus message. A
			// mood alone uses the shorter format, and anything else gets the generic echo text.
			if (echo_mood_name != null && echo_message != null
					&& !echo_mood_name.isEmpty() && !echo_message.isEmpty()) {
				content_message = String.format(
						getString(R.string.user_activity_is_feeling_for_beat_message),
						echo_mood_name, echo_message);
			} else if (echo_mood_name != null && !echo_mood_name.isEmpty()) {
				content_message = String.format(
						getString(R.string.user_activity_is_feeling_for_beat),
						echo_mood_name);
			} else {
				content_message = String
						.format(getString(R.string.user_activity_echo));
			}
			// BigTextStyle lets the expanded notification show the whole sentence instead of one
			// truncated line.
			bigtext = content_message;
			mBuilder.setSmallIcon(R.drawable.notification_icon_echo)
					.setContentText(content_message)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(bigtext))
					.setColor(getResources().getColor(R.color.mood_10));
			break;
		case 6: // mention
			content_message = getString(R.string.user_activity_mention);
			mBuilder.setSmallIcon(R.drawable.notification_icon_mention)
					.setContentText(content_message)
					.setColor(getResources().getColor(R.color.mood_11));
			break;
		case 7: // mention_comment
			content_message = getString(R.string.user_activity_mention_comment);
			mBuilder.setSmallIcon(R.drawable.notification_icon_echo)
					.setContentText(content_message)
					.setColor(getResources().getColor(R.color.mood_10));
			break;
		case 8: // mention_echo
			content_message = getString(R.string.user_activity_mention_echo);
			mBuilder.setSmallIcon(R.drawable.notification_icon_mention)
					.setContentText(content_message)
					.setColor(getResources().getColor(R.color.mood_11));
			break;
		case 9: // new_fb_friend
			String sb_username = extras.getString("username");
			String fb_username = extras.getString("facebook_username");
			// When either name is missing, no content text or style is set, so the notification
			// shows only the title and icons.
			if (sb_username != null && fb_username != null
					&& !sb_username.isEmpty() && !fb_username.isEmpty()) {
				content_message = String.format(
						getString(R.string.user_activity_fb_fd_joined_as),
						fb_username, sb_username);
				bigtext = content_message;
				mBuilder.setContentTitle(
						getString(R.string.user_activity_new_fb_fd_joined))
						.setSmallIcon(R.drawable.notification_icon_friend)
						.setContentText(content_message)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(bigtext))
						.setColor(getResources().getColor(R.color.mood_3));
			}
			break;
		case 10: // beat_list
			String mood_name = extras.getString("mood_name");
			String location_name = extras.getString("location_name");
			// Four-way choice. For example, mood "happy" with an empty location_name takes the
			// second branch and gives the "is feeling" text with "happy" filled in.
			if (mood_name != null && location_name != null
					&& !mood_name.isEmpty() && !location_name.isEmpty()) {
				content_message = String.format(
						getString(R.string.user_activity_is_feeling_at_location),
						mood_name, location_name);
			} else if (mood_name != null && !mood_name.isEmpty()) {
				content_message = String.format(
						getString(R.string.user_activity_is_feeling),
						mood_name);
			} else if (location_name != null && !location_name.isEmpty()) {
				content_message = String.format(
						getString(R.string.user_activity_dropped_a_beat_at),
						location_name);
			} else {
				content_message = getString(R.string.user_activity_shared_a_beat);
			}
			mBuilder.setContentText(content_message)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(content_message))
					.setSmallIcon(R.drawable.notification_icon_beat);
			break;
		case 11: // editorial echo
			String promo_beat_id_str = extras.getString("promo_beat_id");
			String promo_user_id_str = extras.getString("promo_user_id");
			String override_message_str = extras.getString("override_message");
			// priority for type detection & message choice
			// normal announcements always has lowest priority
			if (promo_beat_id_str != null && !promo_beat_id_str.isEmpty()) {
				content_message = getString(R.string.user_activity_editorial_promo_beat_default);
			} else if (promo_user_id_str != null
					&& !promo_user_id_str.isEmpty()) {
				content_message = getString(R.string.user_activity_editorial_promo_user_default);
			} else if (override_message_str != null
					&& !override_message_str.isEmpty()) {
				// An override is shown word for word, but only when neither promo id is present.
				content_message = override_message_str;
			} else {
				content_message = getString(R.string.user_activity_editorial_plain_announcement_default);
			}
			mBuilder.setContentText(content_message)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(content_message))
					.setSmallIcon(R.drawable.notification_icon_beat);
			break;
		case 12: // new update announcement
			content_message = getString(R.string.user_activity_new_update);
			Uri uri;
			String serverGivenLink = extras.getString("link");
			// A server-supplied link wins. Otherwise the market URI for this app's own package is
			// used, which opens its store page.
			if (serverGivenLink != null && !serverGivenLink.isEmpty()) {
				uri = Uri.parse(serverGivenLink);
			} else {
				uri = Uri.parse("market://details?id=" + getPackageName());
			}
			final Intent openLink = new Intent(Intent.ACTION_VIEW, uri);
			// Tapping this notification opens the link instead of Init, replacing the intent built
			// at the start of the method.
			contentIntent = PendingIntent.getActivity(this, 0, openLink, PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentText(content_message)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(content_message))
					.setSmallIcon(R.drawable.notification_icon_beat);
			break;
		default:
			// For regular messages, msg is the bundle's "message" value. For send-error and
			// deleted types, it is the prefixed dump of the whole bundle.
			mBuilder.setContentText(msg);
		}
		mBuilder.setContentIntent(contentIntent);
		// The content intent is attached last, so case 12's replacement takes effect.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		// Every posted notification marks activity as unread, including send-error and
		// deleted-message ones. Posted on the main thread, where the subscribers touch views.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Pref.setActivityUnread(true);
			}
		});

	}

}
