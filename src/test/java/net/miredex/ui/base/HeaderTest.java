/*
 * Checks the header shared by the app's screens, using About as the host screen. It covers the
 * subtitle, the store line, the shopping-list count badge and the Home and list buttons, plus
 * behaviour with no network. setUp stores list 501 as the current shopping list, so the badge has
 * a known count. setOnline replaces the shadowed ConnectivityManager's active network, so one
 * screen can be built offline and then reconnected.
 */
package net.miredex.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import net.miredex.About;
import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.entities.store.StoreUtilities;
import net.miredex.ui.shoppinglist.ManageShoppingList;
import net.miredex.utilities.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The shared header of every GSN_Activity screen, shown here on About. */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {

	private Context context;

	@Before
	public void setUp() {
		Backend.start();
		context = RuntimeEnvironment.getApplication();
		// the current list is saved list 501, which holds three items
		Preferences.setValue(context, Preferences.Keys.ShoppingListID, 501);
	}

	private static String text(About screen, int id) {
		// The cast fails if the id names a view that is not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The coarse state and the detailed state are set to agree. The network is Wi-Fi and
		// marked available in both cases; only the connection state differs.
		NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	@Test
	public void headerShowsSubtitleStoreAndListCountAndItsButtonsOpenHomeAndTheList() {
		// Store 31 is fetched before About is built; the store line asserted below depends on this
		// call having run first.
		StoreUtilities.getStore(31, context);
		About about = Robolectric.buildActivity(About.class).setup().get();
		TextView badge = about.findViewById(R.id.header_txt_shoppinglistitemcount);
		// The badge becomes visible only once the list count has loaded, so the text assertions
		// wait for it.
		Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE);

		assertEquals("About Us", text(about, R.id.header_txt_subtitle));
		assertEquals("Store: Grocery Circulars East 1200 Eastgate Ave  Madison, WI", text(about, R.id.header_txt_storedisplay));
		assertEquals(View.VISIBLE, about.findViewById(R.id.header_txt_storedisplay).getVisibility());
		assertEquals("3", badge.getText().toString());
		// the count loads in onCreate and again in onResume: the badge grows in, then its glow restarts
		Backend.waitFor(() -> ((AnimationDrawable) badge.getBackground()).isRunning());
		// Exactly one view animation, the grow-in, is expected on the badge, alongside the running
		// background glow.
		assertEquals(1, shadowOf(badge).getAnimations().size());

		about.findViewById(R.id.header_btn_home).performClick();
		// Each getNextStartedActivity call takes the next intent in start order, so the Home check
		// must come before the managelist click.
		assertEquals(Home.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		about.findViewById(R.id.header_btn_managelist).performClick();
		assertEquals(ManageShoppingList.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineShowsNoConnectionAndRetryReloadsOnceOnline() {
		setOnline(false);
		About about = Robolectric.buildActivity(About.class).setup().get();

		// With no connection, building About shows the warning dialog at once, so no wait comes
		// before reading it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Warning: No Connection!", shadowOf(dialog).getTitle().toString());
		TextView badge = about.findViewById(R.id.header_txt_shoppinglistitemcount);
		Backend.waitFor(() -> true);
		// Offline, no count loads, so the badge stays INVISIBLE.
		assertEquals(View.INVISIBLE, badge.getVisibility());

		setOnline(true);
		// The network is restored before Retry is pressed, so the positive button's reload
		// succeeds and the badge fills with the list's three items.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", badge.getText().toString());
	}
}
