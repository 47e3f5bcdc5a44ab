/*
 * Runs as a foreground service that holds an ongoing notification while a workout is recorded.
 * Each start command reads the title and content from the intent, creates the notification channel
 * on first use and builds the notification. It then promotes the service with the location type,
 * retries without a type if that throws, and stops itself if both attempts fail. onDestroy removes
 * the notification.
 */
package uts.sdk.modules.sdWorkoutLocation

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder

class WorkoutForegroundService : Service() {
	companion object {
		const val CHANNEL_ID = "sd_workout_location_channel";
		/**
		 * One fixed id, so repeated starts replace the single notification instead of adding new
		 * ones.
		 */
		const val NOTIFICATION_ID = 88001;
	}

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		val title: String = intent?.getStringExtra("title") ?: DEFAULT_TITLE;
		val content: String = intent?.getStringExtra("content") ?: DEFAULT_CONTENT;
		ensureNotificationChannel()
		val notification: Notification = buildNotification(title, content);
		promoteToForeground(notification);
		// START_STICKY lets the system recreate the service after it is killed, delivering a null
		// intent, which is why the defaults above are needed.
		return START_STICKY;
	}

	override fun onDestroy() {
		stopForeground(STOP_FOREGROUND_REMOVE);
		super.onDestroy();
	}

	private fun ensureNotificationChannel() {
		val manager: NotificationManager? = getSystemService(
			NotificationManager::class.java,
		);
		if (manager == null) {
			return;
		}
		val existing: NotificationChannel? = manager.getNotificationChannel(
			CHANNEL_ID,
		);
		// An existing channel is kept as is, so repeated starts never recreate or reconfigure it.
		if (existing != null) {
			return;
		}
		val channel: NotificationChannel = NotificationChannel(
			CHANNEL_ID,
			"运动定位",
			NotificationManager.IMPORTANCE_DEFAULT,
		);
		channel.description = "运动记录期间保持定位服务运行";
		manager.createNotificationChannel(channel);
	}

	private fun buildNotification(title: String, content: String): Notification {
		// The icon is 0 when the app declares none, so the system location icon is used instead,
		// because a small icon is required.
		val smallIcon: Int = this.applicationInfo.icon;
		val builder: Notification.Builder = Notification.Builder(
			this,
			CHANNEL_ID,
		).setContentTitle(
			title,
		).setContentText(
			content,
		).setSmallIcon(
			if (smallIcon != 0) smallIcon else android.R.drawable.ic_menu_mylocation,
		).setOngoing(true);
		return builder.build();
	}

	private fun promoteToForeground(notification: Notification) {
		try {
			startForeground(
				NOTIFICATION_ID,
				notification,
				ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
			);
			return;
		} catch (error: Exception) {
			// Fallback in case service type cannot be assigned immediately.
		}

		try {
			// This second attempt uses no service type.
			startForeground(NOTIFICATION_ID, notification);
		} catch (error: Exception) {
			// If neither promotion succeeds, the service stops itself rather than keep running
			// without a foreground state.
			stopSelf();
		}
	}
}
