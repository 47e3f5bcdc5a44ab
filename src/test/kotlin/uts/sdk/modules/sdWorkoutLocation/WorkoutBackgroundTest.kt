/*
 * Robolectric tests drive the script-facing start and stop calls, then inspect the queued service
 * intents, the service controller and the NotificationManager shadow to check the foreground
 * service, its notification and the failure results. The start call only queues an intent, so each
 * test that needs a notification must call runStartedService to create the service and run its
 * start command. The helpers shownText and foregroundNotification read whatever is posted under
 * NOTIFICATION_ID.
 */
package uts.sdk.modules.sdWorkoutLocation

import android.app.*
import android.content.*
import android.content.pm.ServiceInfo
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class WorkoutBackgroundTest {
	private val app: Application = RuntimeEnvironment.getApplication();
	private val manager: NotificationManager = app.getSystemService(NotificationManager::class.java)!!;

	@Before
	fun handContext() {
		// Every call under test reads its context from here, so this runs before each test; the
		// failure test later replaces it.
		UTSAndroid.context = app;
	}

	@Test
	fun startRunsTheServiceInForegroundWithTheGivenText() {
		assertTrue(startWorkoutBackgroundByJs(WorkoutBackgroundOptionsJSONObject("Ride", "12 km")).success);

		// Peek leaves the intent queued, so runStartedService can still take it; resolveService
		// reads the service's manifest declaration.
		val declared: ServiceInfo = app.packageManager.resolveService(shadowOf(app).peekNextStartedService(), 0)!!.serviceInfo;
		assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION, declared.foregroundServiceType);
		// Both the declared type and the type the running service uses must be location.
		assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION, runStartedService(app).get().foregroundServiceType);
		assertEquals(listOf("Ride", "12 km"), shownText(app));
		assertEquals(com.torridex.cyclingclub.R.drawable.icon, foregroundNotification(app)!!.smallIcon.resId);
	}

	@Test
	fun stopNamesTheServiceWhoseDestroyRemovesTheNotification() {
		startWorkoutBackgroundByJs(null);
		val service: ServiceController<out Service> = runStartedService(app);

		assertTrue(stopWorkoutBackgroundByJs().success);

		// Stop only queues a stop naming the service class, and Robolectric does not run it, so
		// the test destroys the service itself.
		assertEquals(WorkoutForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className);
		service.destroy();
		assertTrue(shadowOf(service.get()).isForegroundStopped);
		assertNull(foregroundNotification(app));
	}

	@Test
	fun eachStartReplacesTheTextUnderOneIdWithDefaultsForWhatIsMissing() {
		startWorkoutBackgroundByJs(null);
		val service: ServiceController<out Service> = runStartedService(app);
		assertEquals(listOf(DEFAULT_TITLE, DEFAULT_CONTENT), shownText(app));

		startWorkoutBackgroundByJs(WorkoutBackgroundOptionsJSONObject("Ride", null));
		// The same service instance gets the new intent as start id 2.
		service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2);
		assertEquals(listOf("Ride", DEFAULT_CONTENT), shownText(app));

		// A sticky restart by the system brings no intent.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 3));
		// With no intent, both fields fall back to the defaults.
		assertEquals(listOf(DEFAULT_TITLE, DEFAULT_CONTENT), shownText(app));
		// All three start commands post under one id, so the manager holds one notification.
		assertEquals(1, shadowOf(manager).size());
	}

	@Test
	fun anExistingChannelStaysAndAnAppWithoutIconGetsTheLocationIcon() {
		// The channel created beforehand with the name "Old" must keep that name after the service
		// starts.
		manager.createNotificationChannel(NotificationChannel(WorkoutForegroundService.CHANNEL_ID, "Old", NotificationManager.IMPORTANCE_LOW));
		// An icon of 0 means the app has no icon of its own.
		app.applicationInfo.icon = 0;
		startWorkoutBackgroundByJs(null);
		runStartedService(app);

		assertEquals("Old", manager.getNotificationChannel(WorkoutForegroundService.CHANNEL_ID).name);
		assertEquals(android.R.drawable.ic_menu_mylocation, foregroundNotification(app)!!.smallIcon.resId);
	}

	@Test
	fun aRefusedForegroundStartStopsTheService() {
		val service: ServiceController<WorkoutForegroundService> = Robolectric.buildService(WorkoutForegroundService::class.java).create();
		// The shadow makes startForeground throw, so the test can check what the service does when
		// the foreground start is refused.
		shadowOf(service.get()).setThrowInStartForeground(IllegalStateException("refused"));

		service.startCommand(0, 1);

		assertTrue(shadowOf(service.get()).isStoppedBySelf);
	}

	@Test
	fun failuresComeBackAsResultsWithTheirText() {
		UTSAndroid.context = null;
		// With no context, both calls must fail with the same message.
		for (result: WorkoutBackgroundResult in listOf(startWorkoutBackgroundByJs(null), stopWorkoutBackgroundByJs())) {
			assertFalse(result.success);
			assertEquals("context unavailable", result.message);
		}

		// The wrapper delegates everything else to the app.
		UTSAndroid.context = object : ContextWrapper(app) {
			override fun startForegroundService(service: Intent): ComponentName? {
				throw IllegalStateException("not allowed");
			}
		};
		val result: WorkoutBackgroundResult = startWorkoutBackgroundByJs(null);
		assertFalse(result.success);
		// The message is the exception's toString, the class name and its message joined by ": ".
		assertEquals("java.lang.IllegalStateException: not allowed", result.message);
	}
}
