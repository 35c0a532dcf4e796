/*
 * Checks how the app's request classes report backend refusals. A lookup of an unknown store must
 * throw NetworkException carrying the status and the message text. A profile save under a user
 * name already in use must leave the status and message on the Profile itself instead of throwing.
 */
package net.miredex.stubservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import net.miredex.Backend;
import net.miredex.entities.Profile;
import net.miredex.entities.store.Store;
import net.miredex.utilities.Network;
import net.miredex.utilities.NetworkException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own request classes against the backend stand-in: the error paths. Each area's requests
 * run in the screen tests of the jobs that make them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestsTest {

	private Context context;

	@Before
	public void setUp() {
		Backend.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void anUnknownIdIsANotFoundReplyThatReachesNetworkException() {
		try {
			Network.getData(new Store(99), context);
			// fail() is reached only if getData returns normally, so the test also fails when no
			// exception is thrown.
			fail();
		} catch (NetworkException ex) {
			assertEquals(404, ex.getStatusCode());
			assertEquals("Store 99 was not found.", ex.getData());
		}
	}

	@Test
	public void aTakenUserNameIsRefusedWithItsStatus() {
		Profile other = new Profile().getAnonymousProfile(context);
		// The save is expected to be refused because shopper1 already exists in the backend's
		// accounts.
		other.UserName = "shopper1";
		other.Password = "pass2";
		other.saveProfile(context);
		assertEquals(400, other.getStatusCode());
		assertEquals("The user name shopper1 is already taken.", other.getMessage());
	}
}
