/*
 * Launches the Splash activity under Robolectric after Backend.start() and checks its start-up
 * work. It expects exactly one animation on the logo and exactly one repeating alarm that starts
 * ShoppingListService. It then expects a hand-off to Home, with the splash finishing.
 */
package net.miredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.miredex.FestivalFoods.R;
import net.miredex.service.ShoppingListService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void launchAnimatesTheLogoSchedulesTheListServiceAndOpensHome() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		assertEquals(1, shadowOf((View) splash.findViewById(R.id.splash_img_logo)).getAnimations().size());
		AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
		// Exactly one alarm is expected. ELAPSED_REALTIME with a 60000 ms interval repeats it
		// every minute of uptime without waking the device.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertEquals(60000, alarm.getIntervalMs());
		// The alarm's PendingIntent must start a service rather than an activity or a broadcast.
		assertTrue(shadowOf(alarm.operation).isServiceIntent());
		assertEquals(ShoppingListService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Home is started later, so the main looper is idled until an intent appears. Peeking
		// leaves the intent for the read below.
		Backend.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
