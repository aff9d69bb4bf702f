/*
 * Builds and posts auto-cancelling notifications on one fixed channel id, and creates that channel
 * on Android O and later. On those versions, a notification posted to a channel that was never
 * created is not shown. buildNotification returns the notification for the caller to use.
 * showNotification builds an identical one and posts it under the given id.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pa.caller.R;

public class NotificationHelper {
	public static Notification buildNotification(Context context, final int notificationId, final String title, final String message, final PendingIntent intent) {

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(message);
		// A tap fires the optional intent, and auto-cancel then removes the notification; with a
		// null intent there is no tap action.
		if (intent != null)
			builder.setContentIntent(intent);
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		builder.setSmallIcon(R.drawable.ic_app_icon2);
		return builder.build();
	}

	/**
	 * Shared by both builders and by createChannel. On O and later, createChannel must have run
	 * before anything is posted.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "caller_name_alert";

	public static void createChannel(Context context, String channelName, String description) {
		// Below O there are no channels and NotificationCompat ignores the channel id, so nothing
		// needs to be created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
			channel.setDescription(description);
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			// Creating a channel that already exists only updates its name and description; its
			// importance stays as first set.
			notificationManager.createNotificationChannel(channel);
		}
	}

	public static void showNotification(Context context, final int notificationId, final String title, final String message, final PendingIntent intent) {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(message);
		if (intent != null)
			builder.setContentIntent(intent);
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		builder.setSmallIcon(R.drawable.ic_app_icon2);
		final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		final Notification notification = builder.build();
		// Posting the same id replaces the earlier notification.
		notificationManager.notify(notificationId, notification);
	}
}
