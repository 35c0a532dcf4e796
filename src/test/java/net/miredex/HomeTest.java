/*
 * Drives the Home activity under Robolectric against the local backend that Backend.start()
 * prepares before each test. Helpers render the tile grid into title-and-count strings, tap tiles
 * by their string id and build the options menu. Each tap and menu helper returns the next started
 * intent, so a test asserts which screen opens. The tests cover the signed-out tiles and menu, a
 * signed-in profile, and a Retry after starting with no connection.
 */
package net.miredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.Profile;
import net.miredex.ui.Link;
import net.miredex.ui.alerts.Alerts;
import net.miredex.ui.circular.CircularDisplay;
import net.miredex.ui.profile.ManageProfile;
import net.miredex.ui.profile.SignIn;
import net.miredex.ui.recipe.Recipes;
import net.miredex.ui.shoppinglist.SavedLists;
import net.miredex.ui.staticcontent.StaticContentDisplay;
import net.miredex.ui.store.StoreLocator;
import net.miredex.utilities.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Set by openHome or directly by a test and read by every helper, so a helper called before
	 * the activity is built fails on null.
	 */
	private Home home;
	private GridView grid;

	@Before
	public void setUp() {
		Backend.start();
	}

	/** Opens Home and waits until the tile with the given title (the last task's) is shown. */
	private void openHome(int lastTile) {
		home = Robolectric.buildActivity(Home.class).setup().get();
		grid = home.findViewById(R.id.home_gv_home);
		// Tiles fill in from background tasks whose results post to the main looper. startsWith
		// still matches when a count is appended, as in "Mobile Deals 1" for home_mobileDeals.
		Backend.waitFor(() -> tiles().stream().anyMatch(t -> t.startsWith(home.getString(lastTile))));
	}

	/** Each tile as it shows: its title, then its count when it has one. */
	private List<String> tiles() {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing no recycled view builds each tile anew from the adapter, so its text
			// reflects the adapter's current data.
			View tile = adapter.getView(i, null, grid);
			TextView count = tile.findViewById(R.id.linkitem_tv_alertCount);
			// The count is appended after a space only when its view is VISIBLE, so a tile with a
			// hidden count shows just its title.
			out.add(((TextView) tile.findViewById(R.id.linkitem_tv_title)).getText()
					+ (count.getVisibility() == View.VISIBLE ? " " + count.getText() : ""));
		}
		return out;
	}

	private Intent tap(int title) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches on the tile's string resource id, not its shown text. A title with no tile
			// clicks nothing, and the result is then the next unread started intent, or null.
			if (((Link) grid.getAdapter().getItem(i)).getTextId() == title) {
				shadowOf(grid).performItemClick(i);
			}
		}
		return shadowOf(home).getNextStartedActivity();
	}

	private Menu menu() {
		// A fresh RoboMenu is filled on each call, so the menu reflects the current signed-in
		// state.
		Menu menu = new RoboMenu(home);
		home.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static List<String> titles(Menu menu) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			out.add(menu.getItem(i).getTitle().toString());
		}
		return out;
	}

	private Intent select(int item) {
		Menu menu = menu();
		// Looks the item up by id in a newly prepared menu; an id that the menu lacks gives
		// findItem null.
		home.onOptionsItemSelected(menu.findItem(item));
		return shadowOf(home).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void signedOutTilesOpenTheirScreensAndCircularsNeedAStore() {
		openHome(R.string.home_mobileDeals);

		assertEquals(Arrays.asList("Weekly Circular", "Store Locator", "Recipes", "Saved Lists", "Sign In", "Mobile Deals 1"), tiles());
		assertEquals(View.GONE, home.findViewById(R.id.home_tv_welcome).getVisibility());
		// With no current store, the Weekly Circular tile is expected to open StoreLocator, the
		// same screen as the Store Locator tile.
		assertEquals(StoreLocator.class.getName(), screen(tap(R.string.circulars_label)));
		assertEquals(StoreLocator.class.getName(), screen(tap(R.string.storelocator_label)));
		assertEquals(Recipes.class.getName(), screen(tap(R.string.recipes_label)));
		assertEquals(SavedLists.class.getName(), screen(tap(R.string.savedlists_label)));
		assertEquals(SignIn.class.getName(), screen(tap(R.string.signin_label)));
		Intent deals = tap(R.string.home_mobileDeals);
		assertEquals(StaticContentDisplay.class.getName(), screen(deals));
		// The deals tile opens the generic static content screen, which is told what to show by
		// this extra.
		assertEquals("MobilePromotion", deals.getStringExtra("StaticPageTypeID"));
	}

	@Test
	public void signedOutMenuOffersSignInAndAbout() {
		openHome(R.string.home_mobileDeals);

		assertEquals(Arrays.asList("Sign In", "About"), titles(menu()));
		assertEquals(SignIn.class.getName(), screen(select(R.id.menuitem_signin)));
		assertEquals(About.class.getName(), screen(select(R.id.menuitem_about)));
	}

	@Test
	public void signedInHomeGreetsCountsAlertsAndItsMenuOffersManageProfile() {
		Context context = RuntimeEnvironment.getApplication();
		// Signs in with a test account known to the local backend. The profile is made current and
		// signed in before Home is built, so Home starts signed in.
		Profile profile = Constants.getProfile(context).getProfile("shopper1", "secret123", context);
		Constants.setProfile(profile, context);
		profile.signIn(context);
		// Waits for the Alerts tile, which only the signed-in grid is expected to include.
		openHome(R.string.alerts_label);

		assertEquals("Welcome Pat", ((TextView) home.findViewById(R.id.home_tv_welcome)).getText().toString());
		// the primary store (31) is chosen, and it has a deal of its own
		assertEquals(Arrays.asList("Weekly Circular", "Store Locator", "Recipes", "Saved Lists", "Alerts 1", "Mobile Deals 2"), tiles());
		Intent circulars = tap(R.string.circulars_label);
		assertEquals(CircularDisplay.class.getName(), screen(circulars));
		// The circular now opens directly for the chosen store, whose ID travels as the StoreID
		// extra.
		assertEquals(31, circulars.getIntExtra("StoreID", 0));
		assertEquals(Alerts.class.getName(), screen(tap(R.string.alerts_label)));

		// Once signed in, Sign In gives way to Manage Profile and Sign Out.
		assertEquals(Arrays.asList("Manage Profile", "About", "Sign Out"), titles(menu()));
		assertEquals(ManageProfile.class.getName(), screen(select(R.id.menuitem_manageaccount)));
	}

	/** A start with no connection, then Retry online: the app gets its own profile from the service and makes its list under it. */
	@Test
	public void retryAfterAnOfflineStartAsksTheServiceForAProfile() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The real network info is kept to restore later. A null active network makes Home start
		// offline and show the No Connection dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		home = Robolectric.buildActivity(Home.class).setup().get();
		grid = home.findViewById(R.id.home_gv_home);
		AlertDialog noConnection = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Warning: No Connection!", shadowOf(noConnection).getTitle());
		// The signed-out tiles are expected to load even while offline.
		Backend.waitFor(() -> tiles().contains("Sign In"));

		// The connection is restored before Retry is clicked, so the retry runs online.
		shadowOf(cm).setActiveNetworkInfo(online);
		noConnection.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The retry is done once a current shopping list exists. The new profile must have a
		// positive ID, and the list must belong to it.
		Backend.waitFor(() -> Constants.getShoppingList() != null);
		Profile profile = Constants.getProfile();
		assertTrue(profile.ProfileID > 0);
		assertEquals(profile.ProfileID, (int) Constants.getShoppingList().getProfileID());
	}
}
