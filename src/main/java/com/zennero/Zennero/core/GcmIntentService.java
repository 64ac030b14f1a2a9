/*
 * Turns incoming Google Cloud Messaging intents into status-bar notifications on IntentService's
 * background thread. onHandleIntent checks the GCM message type and hands the full extras bundle
 * to sendNotification. sendNotification picks the title, icons, colour, text and tap target from
 * activity_type_id and related keys. All notifications share one id, so a new one replaces the one
 * shown before. After posting, sendNotification marks activity as unread in Pref, and
 * onHandleIntent releases the receiver's wake lock once handling returns.
 */
package com.zennero.Zennero.core;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.gcm.GcmBroadcastReceiver;
import com.zennero.Zennero.main.Init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GcmIntentService extends IntentService {
	/**
	 * Passed to each notify call, so every new notification replaces the previous one instead of
	 * stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	String TAG = "GcmIntentService";

	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// A bundle with no keys posts nothing, and control falls through to the wake-lock release.
		if (!extras.isEmpty())
		{ // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any other message types
			 * are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType))
			{
				// sendNotification parses activity_type_id from these same extras; without that key
				// only the title and icons are set.
				sendNotification("Send error: " + extras.toString(), extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType))
			{
				// Deleted-message notices also go through sendNotification with the same extras.
				sendNotification(
						"Deleted messages on server: " + extras.toString(),
						extras);
				// If it's a regular GCM message, do some work.
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				// Post notification of received message.
				sendNotification(extras.getString("message"), extras);

				// debug printing
				List<Object> elements =
                        new ArrayList<Object>(Arrays.asList(extras.keySet().toArray()));

				// Logs each extras key name on its own line, for debugging.
				for (Object element : elements)
				{
				    Slog.i(this.getClass(), element.toString());
				}
				// end debug printing

				Slog.i(this.getClass(), "Received: ", extras.toString(),
						",", extras.getString("t"));
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Builds the notification from the bundle's activity type and posts it.
	private void sendNotification(String msg, Bundle extras) {
		Slog.i(this.getClass(),"sendNotification bundle extras: ", extras.toString());

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens Init with the whole push payload as extras; case 12 below
		// replaces this target.
		Intent intent = new Intent(this, Init.class);
		intent.putExtras(extras);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		Bitmap largeIcon = null;
		try
		{
			// loadImageSync blocks until the image is loaded, which is acceptable because
			// onHandleIntent runs off the main thread. Any exception is logged and, like a null
			// result, leads to the launcher icon being used.
			largeIcon = ImageLoader.getInstance().loadImageSync(extras.getString("profile_pic_url"));
		}catch (Exception e){
			Slog.e(getClass(), e);
		}
		if (largeIcon == null)
		{
			largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);

		}
		String contentTitle = null;
		// Uses the app name as the title when username is missing or empty; case 9 may later
		// replace the title.
		if ((extras.getString("username") == null) || (extras.getString("username").isEmpty()))
		{
			contentTitle = this.getString(R.string.zennero);
		} else {
			contentTitle = extras.getString("username");
		}
		// Auto-cancel removes the notification when it is tapped. The launcher small icon is a
		// default that most cases overwrite.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
			.setAutoCancel(true)
			.setSmallIcon(R.drawable.ic_launcher)
			.setLargeIcon(largeIcon)
			.setContentTitle(contentTitle);
		
		// Only cases 5 and 9 to 12 fill this; the other cases pass fixed strings directly.
		String messageText = null;
		// A missing or non-numeric activity_type_id is treated as 0. Values outside 1 to 12 match
		// no case and leave only the title, large icon and launcher small icon set.
		switch (parseActivityTypeId(extras.getString("activity_type_id")))
		{
                //no message if activity_type_id not found

			case 1:
				
				// Cases 1 to 4 and 6 to 8 differ only in small icon, fixed text and colour.
				mBuilder.setSmallIcon(R.drawable.notification_icon_friend)
					.setContentText(getString(R.string.user_activity_request_follow))
					.setColor(getResources().getColor(R.color.mood_2));
				
				break;

			case 2:
				
				mBuilder.setSmallIcon(R.drawable.notification_icon_friend)
					.setContentText(getString(R.string.user_activity_following))
					.setColor(getResources().getColor(R.color.mood_2));
				
				break;

			case 3:

				mBuilder.setSmallIcon(R.drawable.notification_icon_like)
					.setContentText(getString(R.string.user_activity_like))
					.setColor(getResources().getColor(R.color.mood_6));

				break;

			case 4:

				mBuilder.setSmallIcon(R.drawable.notification_icon_echo)
					.setContentText(getString(R.string.user_activity_comment))
					.setColor(getResources().getColor(R.color.mood_10));

				break;
				
			case 5:
				
				String moodName = extras.getString("echo_mood_name");
				String echoMessage = extras.getString("echo_message");
				
				// When both mood and message are present, the mood-and-message string is used.
				// Otherwise a present mood gives the mood-only string, and no mood gives the plain
				// echo string. For example, mood "calm" with an empty message formats
				// user_activity_is_feeling_for_beat with "calm".
				if (((moodName == null) || (echoMessage == null)) || ((moodName.isEmpty()) || (echoMessage.isEmpty())))
				{
					if ((moodName == null) || (moodName.isEmpty()))
					{	
						messageText = String.format(getString(R.string.user_activity_echo));
					} else {
						messageText = String.format(getString(R.string.user_activity_is_feeling_for_beat), moodName);
					}
				} else {
					messageText = String.format(getString(R.string.user_activity_is_feeling_for_beat_message), moodName, echoMessage);
				}

				mBuilder.setSmallIcon(R.drawable.notification_icon_echo)
					.setContentText(messageText)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
					.setColor(getResources().getColor(R.color.mood_10));

				break;
				
			case 6:

				mBuilder.setSmallIcon(R.drawable.notification_icon_mention)
					.setContentText(getString(R.string.user_activity_mention))
					.setColor(getResources().getColor(R.color.mood_11));
			
				break;

			case 7:
				
				mBuilder.setSmallIcon(R.drawable.notification_icon_echo)
					.setContentText(getString(R.string.user_activity_mention_comment))
					.setColor(getResources().getColor(R.color.mood_10));
					
				break;
				
			case 8:
				
				mBuilder.setSmallIcon(R.drawable.notification_icon_mention)
					.setContentText(getString(R.string.user_activity_mention_echo))
					.setColor(getResources().getColor(R.color.mood_11));
				
				break;
				
			case 9:
				
				String sb_username = extras.getString("username");
				String fb_username = extras.getString("facebook_username");

				// Changes the notification only when both the app username and the Facebook
				// username are non-empty. Otherwise it keeps the username title, the launcher
				// icons and no content text.
				if (((sb_username == null) || (fb_username == null)) || ((sb_username.isEmpty()) || (fb_username.isEmpty())))
				{
					// no message
				} else {
					messageText = String.format(getString(R.string.user_activity_fb_fd_joined_as), fb_username, sb_username);

					mBuilder.setContentTitle(getString(R.string.user_activity_new_fb_fd_joined))
						.setSmallIcon(R.drawable.notification_icon_friend)
						.setContentText(messageText)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
						.setColor(getResources().getColor(R.color.mood_3));
				}
					
				break;
				
			case 10:	
				
				String mood_name = extras.getString("mood_name");
				String location_name = extras.getString("location_name");

				// Mood outranks location when only one is present: mood alone gives
				// user_activity_is_feeling, location alone gives user_activity_dropped_a_beat_at,
				// both give the combined string, and neither gives the default.
				if (((mood_name == null) || (location_name == null)) || ((mood_name.isEmpty()) || (location_name.isEmpty())))
				{
					if ((mood_name == null) || (mood_name.isEmpty()))
					{
						if ((location_name == null) || (location_name.isEmpty()))
						{
							// just print a default message
							messageText = getString(R.string.user_activity_shared_a_beat);

						} else {

							// Dropped a beat at <what location>
							messageText = String.format(getString(R.string.user_activity_dropped_a_beat_at), location_name);

						}

					} else {

						// Feels <what mood>
						messageText = String.format(getString(R.string.user_activity_is_feeling), mood_name);

					}

				} else {

					// Feels <what mood> while at <what location>
					messageText = String.format(getString(R.string.user_activity_is_feeling_at_location), mood_name, location_name);
					
				}

				mBuilder.setContentText(messageText)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
					.setSmallIcon(R.drawable.notification_icon_beat);
					
				break;

			case 11:
			  
				// editorial promos: beat promo, then user promo, then override message, then default text
				
				String promoBeatId_str = extras.getString("promo_beat_id");
				String promoUserId_str = extras.getString("promo_user_id");
				String overrideMessage_str = extras.getString("override_message");

				// The promo ids are only checked for presence. Their values never enter the text,
				// which comes from fixed strings unless override_message is used.
				if ((promoBeatId_str != null) && (!promoBeatId_str.isEmpty()))
				{
					
					messageText = getString(R.string.user_activity_editorial_promo_beat_default);
					
					
				} else if ((promoUserId_str != null) && (!promoUserId_str.isEmpty())) {

					messageText = getString(R.string.user_activity_editorial_promo_user_default);

				} else if ((overrideMessage_str != null) && (!overrideMessage_str.isEmpty())) {

					messageText = overrideMessage_str;

				} else {

					// no parameter to go on, print default message
					messageText = getString(R.string.user_activity_editorial_plain_announcement_default);
					
				}
				
				mBuilder.setContentText(messageText)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
					.setSmallIcon(R.drawable.notification_icon_beat);
				
				break;
				
			case 12:
				
				// A new update is available
				messageText = getString(R.string.user_activity_new_update);
			
				Uri uri = null;
				String link_str = extras.getString("link");
				// With no link, the URI points to this app's own store listing, built from its
				// package name; otherwise the link is parsed as given.
				if ((link_str == null) || (link_str.isEmpty()))
				{
					uri = Uri.parse("market://details?id=" + this.getPackageName());
				} else {
					uri = Uri.parse(link_str);
				}

				Intent arbitraryLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
				// Replaces the Init target, so tapping opens the URI with ACTION_VIEW and the push
				// extras are not passed on.
				contentIntent = PendingIntent.getActivity(this, 0, arbitraryLinkIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

				mBuilder.setContentText(messageText)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
					.setSmallIcon(R.drawable.notification_icon_beat);
				
				break;
		
		}
			
		// Set after the switch so that the replacement made in case 12 takes effect.
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		// Runs after every posted notification, including send-error and deleted-message ones, so
		// the unread flag is set whatever the type.
		Pref.setActivityUnread(true);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so a
	 * missing key also maps to 0. Padded text such as " 3" fails too and yields 0.
	 */
	private static int parseActivityTypeId(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
