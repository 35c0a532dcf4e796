/*
 * Drives the sign-in screen, the home screen's sign-out menu item and the password recovery screen
 * under Robolectric, with Backend.start() run before each test. The sign-in test makes a wrong
 * attempt and then a right one on the same screen, and then drops the in-memory profile to check
 * what Constants.getProfile rebuilds. The sign-out test skips the sign-in screen and builds the
 * signed-in state through getProfile, setProfile and signIn. hasTile reads the home grid's
 * adapter, so each tile is checked by its string resource ID rather than by its layout.
 */
package net.miredex.ui.profile;

import static net.miredex.ui.profile.Screens.next;
import static net.miredex.ui.profile.Screens.text;
import static net.miredex.ui.profile.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.entities.Profile;
import net.miredex.ui.Link;
import net.miredex.utilities.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in and out, and recovering a password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Application context, taken again in setUp for each test and used to build Intents and read
	 * the current profile.
	 */
	private Context context;

	@Before
	public void setUp() {
		Backend.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void signInKeepsTheProfileAndHomeGreetsByNameAfterAWrongPassword() {
		SignIn signIn = Robolectric.buildActivity(SignIn.class, new Intent(context, SignIn.class)).setup().get();
		View recover = signIn.findViewById(R.id.signin_btn_recoverpassword);
		// The recover button starts hidden, and the later wait relies on it appearing only after a
		// failed attempt.
		assertEquals(View.GONE, recover.getVisibility());

		type(signIn, R.id.signin_txt_username, "shopper1");
		type(signIn, R.id.signin_txt_password, "wrong1");
		signIn.findViewById(R.id.signin_btn_signin).performClick();
		// Sign-in finishes asynchronously, so the recover button turning visible is the signal
		// that the failed attempt has completed before the message is read.
		Backend.waitFor(() -> recover.getVisibility() == View.VISIBLE);
		assertEquals("The user name or password is incorrect.", text(signIn, R.id.signin_tv_message));
		// A failed attempt must start no screen and leave the profile signed out.
		assertNull(shadowOf(signIn).getNextStartedActivity());
		assertFalse(Constants.getProfile(context).signedIn);

		type(signIn, R.id.signin_txt_password, "secret123");
		signIn.findViewById(R.id.signin_btn_signin).performClick();
		// next() waits for the started Intent, asserts that it targets Home and builds Home from
		// it.
		Home home = next(signIn, Home.class);

		// kept: a fresh start reads the signed-in profile back from the cache
		Constants.setProfile(null, null);
		// ProfileID 1 and the greeting name "Pat" come from the backend's shopper1 account;
		// neither is typed on the screen.
		Profile kept = Constants.getProfile(context);
		assertTrue(kept.signedIn);
		assertEquals(1, kept.ProfileID);
		assertEquals("shopper1", kept.UserName);
		// The welcome text is shown only once the profile is bound, so it is waited for before it
		// is compared.
		Backend.waitFor(() -> home.findViewById(R.id.home_tv_welcome).getVisibility() == View.VISIBLE);
		assertEquals("Welcome Pat", text(home, R.id.home_tv_welcome));
		// A signed-in home grid has no Sign In tile.
		assertFalse(hasTile(home, R.string.signin_label));
	}

	@Test
	public void signOutFromHomeMenuShowsTheSignInTileAgain() {
		// Fetches shopper1 from the service and makes it current before signIn, so Home opens
		// already signed in.
		Profile p = Constants.getProfile(context).getProfile("shopper1", "secret123", context);
		Constants.setProfile(p, context);
		p.signIn(context);
		Home home = Robolectric.buildActivity(Home.class, new Intent(context, Home.class)).setup().get();
		Backend.waitFor(() -> home.findViewById(R.id.home_tv_welcome).getVisibility() == View.VISIBLE);
		assertFalse(hasTile(home, R.string.signin_label));

		// assertTrue fails if the sign-out menu item cannot be clicked.
		assertTrue(shadowOf(home).clickMenuItem(R.id.menuitem_signout));
		// The condition already holds, so this call serves only to let the work started by
		// sign-out run before the toast is read.
		Backend.waitFor(() -> true);
		assertEquals("You have been signed out.", ShadowToast.getTextOfLatestToast());

		assertEquals(View.GONE, home.findViewById(R.id.home_tv_welcome).getVisibility());
		assertTrue(hasTile(home, R.string.signin_label));
		// Clearing and rebuilding the profile checks that sign-out reached the kept copy as well
		// as the in-memory one.
		Constants.setProfile(null, null);
		assertFalse(Constants.getProfile(context).signedIn);
	}

	@Test
	public void recoverPasswordShowsTheServiceAnswer() {
		// SignIn's recover button sends this Intent
		RecoverPassword recover = Robolectric.buildActivity(RecoverPassword.class,
				new Intent(context, RecoverPassword.class)).setup().get();

		type(recover, R.id.recoverpassword_txt_username, "nobody");
		recover.findViewById(R.id.recoverpassword_btn_recover).performClick();
		// Waits for any message at all, then compares the full text for the unknown user name.
		Backend.waitFor(() -> text(recover, R.id.recoverpassword_tv_message).length() > 0);
		assertEquals("No account was found for the user name nobody.", text(recover, R.id.recoverpassword_tv_message));

		type(recover, R.id.recoverpassword_txt_username, "shopper1");
		recover.findViewById(R.id.recoverpassword_btn_recover).performClick();
		// Waiting for a message that starts with "Your" keeps the wait from ending on the earlier
		// not-found message, which is still showing.
		Backend.waitFor(() -> text(recover, R.id.recoverpassword_tv_message).startsWith("Your"));
		assertEquals("Your password has been sent to shopper1@example.com.", text(recover, R.id.recoverpassword_tv_message));
	}

	/**
	 * Walks every adapter item, casting each one to Link, and compares getTextId with the given
	 * string resource; an empty grid gives false.
	 */
	private static boolean hasTile(Home home, int textId) {
		ListAdapter tiles = ((GridView) home.findViewById(R.id.home_gv_home)).getAdapter();
		for (int i = 0; i < tiles.getCount(); i++) {
			if (((Link) tiles.getItem(i)).getTextId() == textId) {
				return true;
			}
		}
		return false;
	}
}
