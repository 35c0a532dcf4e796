/*
 * Checks the About screen under Robolectric: Backend.start() first resets the shared app state and
 * points the service host at the local backend, then the activity is built through setup(). The
 * test reads its name and version labels and checks each button by the intent it starts next.
 */
package net.miredex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.utilities.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void setUp() {
		// Must run before the activity is built, so Constants.ServiceHost already holds the local
		// address that the privacy policy link is expected to start with.
		Backend.start();
	}

	@Test
	public void showsNameAndVersionAndItsLinksOpenThePolicyAndTheStoreListing() {
		About about = Robolectric.buildActivity(About.class).setup().get();

		assertEquals(Constants.ChainName, ((TextView) about.findViewById(R.id.about_tv_appName)).getText().toString());
		assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.about_tv_version)).getText().toString());

		about.findViewById(R.id.about_btn_viewPrivacyPolicy).performClick();
		// getNextStartedActivity removes the intent it returns, so the feedback click below reads
		// its own intent and not this one.
		Intent policy = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals(Constants.ServiceHost + "Profile/PrivacyPolicy.aspx", policy.getDataString());

		about.findViewById(R.id.about_btn_sendFeedback).performClick();
		Intent feedback = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals("market://search?q=pname:net.miredex.FestivalFoods", feedback.getDataString());
	}
}
