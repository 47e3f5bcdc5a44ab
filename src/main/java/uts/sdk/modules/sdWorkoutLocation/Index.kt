/*
 * Starts and stops the workout foreground service through an explicit intent built from the app's
 * package name and a fixed class name, passing the notification title and content as extras. Each
 * entry point reports success or failure as a WorkoutBackgroundResult. When no app context is
 * available it returns failure instead of throwing, and any exception during the call is caught
 * and returned the same way. The ByJs variants convert the JS-side options object and delegate.
 */
package uts.sdk.modules.sdWorkoutLocation

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import io.dcloud.uts.UTSAndroid

/**
 * Fully qualified name of WorkoutForegroundService, so the component below resolves to that
 * service inside the calling app's own package.
 */
val SERVICE_CLASS: String = "uts.sdk.modules.sdWorkoutLocation.WorkoutForegroundService";
val DEFAULT_TITLE: String = "示例运动";
val DEFAULT_CONTENT: String = "正在记录运动轨迹";

fun buildServiceIntent(context: Context): Intent {
	val intent = Intent();
	intent.component = ComponentName(context.packageName, SERVICE_CLASS);
	return intent;
}

fun startWorkoutBackground(options: WorkoutBackgroundOptions?): WorkoutBackgroundResult {
	val context: Context = UTSAndroid.getAppContext()
		?: return WorkoutBackgroundResult(false, "context unavailable");

	try {
		val intent: Intent = buildServiceIntent(context);
		// Missing options or null fields fall back to the same defaults the service uses when
		// extras are absent.
		val title: String = options?.title ?: DEFAULT_TITLE;
		val content: String = options?.content ?: DEFAULT_CONTENT;
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		context.startForegroundService(intent);
	} catch (e: Throwable) {
		// The exception's string form becomes the failure message.
		return WorkoutBackgroundResult(false, "$e")
	}

	return WorkoutBackgroundResult(true);
}

fun stopWorkoutBackground(): WorkoutBackgroundResult {
	val context: Context = UTSAndroid.getAppContext()
		?: return WorkoutBackgroundResult(false, "context unavailable");

	try {
		val intent: Intent = buildServiceIntent(context);
		// Stopping the same component ends the service, whose onDestroy then removes its
		// notification.
		context.stopService(intent);
	} catch (e: Throwable) {
		return WorkoutBackgroundResult(false, "$e")
	}

	return WorkoutBackgroundResult(true);
}

fun startWorkoutBackgroundByJs(options: WorkoutBackgroundOptionsJSONObject?): WorkoutBackgroundResult {
	// Null JS options map to null, so both default texts apply.
	val optionsInternal: WorkoutBackgroundOptions? = if (options != null) WorkoutBackgroundOptions(
		options.title,
		options.content,
	) else null;
	return startWorkoutBackground(optionsInternal);
}

fun stopWorkoutBackgroundByJs(): WorkoutBackgroundResult {
	return stopWorkoutBackground();
}
