/*
 * Drives the alerts screen as a signed-in shopper. The test signs in shopper1, opens the Alerts
 * tile from Home and checks the shared lists shown in the expandable list. It then toggles items
 * onto and off the shopping list with each row's button, and finally removes the alerts through
 * the options menu. The helpers rows and tap read and press rows through the adapter. tap waits on
 * the header badge count, so each toggle has reached the list before the next step runs.
 */
package net.miredex.ui.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.entities.Profile;
import net.miredex.entities.alert.AlertUtilities;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.ui.Link;
import net.miredex.utilities.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	/**
	 * Set by the test before rows or tap are called; both helpers read the list through it.
	 */
	private Alerts alerts;
	private ExpandableListView list;

	@Before
	public void setUp() {
		Backend.start();
	}

	@After
	public void tearDown() {
		// the stand-in keeps alert status while it runs: bring shopper1's alert back for other tests
		AlertUtilities.UpdateConsumerAlertStatus(9001, 1);
	}

	/** Every row as it shows, "group: item [button]". */
	private List<String> rows() {
		// Each child row is built fresh from the adapter rather than read from on-screen children,
		// so rows outside the visible area are included too.
		List<String> out = new ArrayList<String>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// The group title is fetched once and prefixed to each of its children, giving entries
			// such as "Weekly groceries: Gala Apples [Add To List]".
			String group = ((TextView) adapter.getGroupView(g, true, null, list)).getText().toString();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				out.add(group + ": " + ((TextView) row.findViewById(R.id.recipe_tv_ingredient)).getText()
						+ " [" + ((Button) row.findViewById(R.id.recipe_btn_ingredient)).getText() + "]");
			}
		}
		return out;
	}

	/**
	 * expectedCount is what the badge should show after the toggle: Gala Apples then Chicken
	 * breast give "1" then "2", and Gala Apples again drops it back to "1".
	 */
	private void tap(String item, String expectedCount) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				// Every group is searched, and every row whose text equals item has its button
				// clicked.
				if (((TextView) row.findViewById(R.id.recipe_tv_ingredient)).getText().toString().equals(item)) {
					row.findViewById(R.id.recipe_btn_ingredient).performClick();
				}
			}
		}
		TextView badge = alerts.findViewById(R.id.header_txt_shoppinglistitemcount);
		// Without this wait, the next tap or assertion could run before the toggle's update
		// reaches the header count.
		Backend.waitFor(() -> badge.getText().toString().equals(expectedCount));
	}

	@Test
	public void alertedListsItemsGoOnAndOffTheListAndTheMenuRemovesTheAlerts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// shopper1's profile is looked up with its password and made current before signing in, so
		// Home is built with the signed-in tiles.
		Profile profile = Constants.getProfile(context).getProfile("shopper1", "secret123", context);
		Constants.setProfile(profile, context);
		profile.signIn(context);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		GridView grid = home.findViewById(R.id.home_gv_home);
		Backend.waitFor(() -> grid.getAdapter().getCount() == 6); // with the alerts tile
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The alerts tile is found by its label rather than by a fixed position among the six
			// tiles.
			if (((Link) grid.getAdapter().getItem(i)).getTextId() == R.string.alerts_label) {
				shadowOf(grid).performItemClick(i);
			}
		}
		// Alerts is built from the intent Home started on the tile click, so the screen gets the
		// same extras it would get in the app.
		alerts = Robolectric.buildActivity(Alerts.class, shadowOf(home).getNextStartedActivity()).setup().get();
		list = alerts.findViewById(R.id.alerts_lv_items);
		Backend.waitFor(() -> list.getExpandableListAdapter() != null);

		assertEquals("Lists shared with you", ((TextView) alerts.findViewById(R.id.alerts_txt_header)).getText().toString());
		assertEquals(Arrays.asList("Weekly groceries: Gala Apples [Add To List]", "Weekly groceries: Chicken breast [Add To List]",
				"Weekly groceries: Paper towels [Add To List]", "Party supplies: Balloons [Add To List]"), rows());

		tap("Gala Apples", "1");
		tap("Chicken breast", "2");
		// Tapping Gala Apples a second time takes it off again, so only Chicken breast stays "In
		// List".
		tap("Gala Apples", "1");
		assertEquals(Arrays.asList("Weekly groceries: Gala Apples [Add To List]", "Weekly groceries: Chicken breast [In List]",
				"Weekly groceries: Paper towels [Add To List]", "Party supplies: Balloons [Add To List]"), rows());
		List<String> onList = new ArrayList<String>();
		// The app's in-memory shopping list is read to confirm that the toggles reached it, not
		// just the button labels.
		for (ShoppingListItem item : Constants.getShoppingList().Items) {
			onList.add(item.getDescription());
		}
		assertEquals(Arrays.asList("Chicken breast"), onList);

		// A RoboMenu filled by onPrepareOptionsMenu supplies a real menu item for
		// onOptionsItemSelected, which must report the selection as handled.
		Menu menu = new RoboMenu(alerts);
		alerts.onPrepareOptionsMenu(menu);
		assertTrue(alerts.onOptionsItemSelected(menu.findItem(R.id.menu_alerts_removeAlerts)));
		// Removing the alerts finishes the screen. Afterwards the backend returns no alerts, so
		// the Alerts field is null.
		Backend.waitFor(() -> alerts.isFinishing());
		assertNull(AlertUtilities.getAlerts(context).Alerts);
	}
}
