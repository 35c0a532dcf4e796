/*
 * Checks the email and phone number checks in Utilities, and that starting the data-loading wait
 * thread blocks the caller.
 */
package net.miredex.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.miredex.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void emailAddressesAreChecked() {
		assertTrue(Utilities.isEmailAddress("ann.lee@example.com"));
		assertFalse(Utilities.isEmailAddress("ann.lee@"));
		assertFalse(Utilities.isEmailAddress("ann lee@example.com"));
		// A null address gives false rather than an exception.
		assertFalse(Utilities.isEmailAddress(null));
	}

	@Test
	public void phoneNumbersAreChecked() {
		assertTrue(Utilities.isPhoneNumber("555-123-4567"));
		assertTrue(Utilities.isPhoneNumber("(555) 123 4567"));
		assertFalse(Utilities.isPhoneNumber("call me"));
		// Letters fail the check even when digits and a dash come with them.
		assertFalse(Utilities.isPhoneNumber("555-CALL"));
	}

	@Test
	public void waitThreadStartWaitsOnTheCaller() {
		long begin = System.nanoTime();
		Thread t = Utilities.getDataLoadingWaitThread();
		t.start();
		// At least 90 ms (90000000 ns) must pass inside start(), and the thread is finished once
		// start() returns.
		assertTrue(System.nanoTime() - begin >= 90000000L);
		assertFalse(t.isAlive());
	}
}
