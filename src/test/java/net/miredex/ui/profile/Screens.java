package net.miredex.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import net.miredex.Backend;
import net.miredex.entities.Profile;
import net.miredex.utilities.Constants;

import org.robolectric.Robolectric;

/** Small helpers shared by the profile screen tests. */
final class Screens {

	/**
	 * Counter for accounts made in this run. Together with nanoTime it keeps user names distinct
	 * even if two calls read the same clock value.
	 */
	private static int accounts;

	private Screens() { }

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the screen to start another one and opens it with the Intent it sent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// peek leaves the Intent queued, so the get below still finds it.
		Backend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails on the wrong screen before building it. The screen is built from the Intent
		// actually sent, so its extras arrive.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// The condition already holds, so this call only does what waitFor does before its first
		// check.
		Backend.waitFor(() -> true);
		return screen;
	}

	/** A new account on the service, saved and signed in as the profile screens do it. */
	static Profile signedInAccount(Context context) {
		Profile p = Constants.getProfile(context);
		// For example "member" + 123456789 + "_" + 1 gives member123456789_1.
		p.UserName = "member" + System.nanoTime() + "_" + (++accounts);
		p.Password = "pass123";
		p.FirstName = "Lee";
		p.Email = "lee@example.com";
		p.State = "WI";
		p.Phone = "6085550111";
		p.PrimaryStoreID = 32;
		p.FoodExclusions = "nuts";
		p.Vegetarian = 32;
		// saveProfile's return value replaces p, so the returned profile is the one signed in and
		// handed back.
		p = p.saveProfile(context);
		p.signIn(context);
		return p;
	}

	/** The profile as the service keeps it. */
	static Profile fromService(Context context, String userName, String password) {
		return new Profile(Constants.getProfile(context)).getProfile(userName, password, context);
	}
}
