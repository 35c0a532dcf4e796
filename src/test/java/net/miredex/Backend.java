package net.miredex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import net.miredex.entities.shoppinglist.ShoppingListAPI;
import net.miredex.stubservice.BackendStub;
import net.miredex.utilities.Constants;

/**
 * Test helper: starts the backend stand-in once on a free port, points Constants.ServiceHost at it,
 * (every test class calls start() first, so that the stand-in is the address ShoppingListAPI keeps),
 * and clears the app-wide current profile, store and list so that each test starts as a fresh app.
 */
public final class Backend {

	private static BackendStub stub;

	private Backend() { }

	public static synchronized void start() {
		if (stub == null) {
			try {
				// Port 0 lets the system pick a free port.
				stub = BackendStub.start(0);
				Constants.ServiceHost = "http://localhost:" + stub.getPort() + "/";
				// ShoppingListAPI reads ServiceHost once, when it loads: load it now, at the stand-in.
				Class.forName(ShoppingListAPI.class.getName());
			} catch (Exception e) {
				// Turns a startup failure into a test failure that carries the cause.
				throw new AssertionError(e);
			}
		}
		// Set on every call, since a test may point ServiceHost at a FakeService.
		Constants.ServiceHost = "http://localhost:" + stub.getPort() + "/";
		// These are static, so they would otherwise carry over between tests in the same VM.
		Constants.setCurrentStore(null);
		Constants.setShoppingList(null);
		Constants.setProfile(null, null);
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		// Fails after 60 seconds instead of hanging the run.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Runs the results already posted, then sleeps so background threads can move on.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs whatever the step that made the condition true posted after it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
