/*
 * Helpers shared with WorkoutBackgroundTest, plus a runnable walk-through. run passes the title
 * and content from system properties to the start call, runs the started service, prints the
 * result and notification, then stops and destroys the service and prints whether the notification
 * is gone.
 */
package uts.sdk.modules.sdWorkoutLocation

import android.app.*
import android.content.Intent
import android.os.Bundle
import io.dcloud.uts.UTSAndroid
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

// As Android does: creates the service that the started intent names, and runs its start command.
fun runStartedService(app: Application): ServiceController<out Service> {
	// Taking the intent removes it from the queue, so each call consumes one start.
	val intent: Intent = shadowOf(app).nextStartedService;
	// asSubclass throws ClassCastException if the named class is not a Service.
	val type: Class<out Service> = Class.forName(intent.component!!.className).asSubclass(Service::class.java);
	// The first start command always gets start id 1.
	return Robolectric.buildService(type, intent).create().startCommand(0, 1);
}

fun foregroundNotification(app: Application): Notification? {
	val manager: NotificationManager = app.getSystemService(NotificationManager::class.java)!!;
	// Null while nothing is posted under that id.
	return shadowOf(manager).getNotification(WorkoutForegroundService.NOTIFICATION_ID);
}

fun shownText(app: Application): List<String?> {
	val extras: Bundle = foregroundNotification(app)!!.extras;
	return listOf(extras.getString(Notification.EXTRA_TITLE), extras.getString(Notification.EXTRA_TEXT));
}

// The start: plays the host app and its runtime around the script's two calls.
@RunWith(RobolectricTestRunner::class)
class WorkoutExample {
	@Test
	fun run() {
		val app: Application = RuntimeEnvironment.getApplication();
		UTSAndroid.context = app;
		// An unset property gives null, so the default text applies.
		val started: WorkoutBackgroundResult = startWorkoutBackgroundByJs(
			WorkoutBackgroundOptionsJSONObject(System.getProperty("title"), System.getProperty("content")),
		);
		val service: ServiceController<out Service> = runStartedService(app);
		println("start: success=${started.success} message=${started.message}");
		println("notification: title, text=${shownText(app)} channel=${foregroundNotification(app)!!.channelId}");

		val stopped: WorkoutBackgroundResult = stopWorkoutBackgroundByJs();
		// The stop call only queues a stop, so destroying the service here removes the
		// notification.
		service.destroy();
		println("stop: success=${stopped.success} message=${stopped.message} notification gone=${foregroundNotification(app) == null}");
	}
}
