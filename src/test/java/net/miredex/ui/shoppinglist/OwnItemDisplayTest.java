/*
 * Drives the own-item screen the way a user reaches it, from Home through Manage List's menu.
 * Items are added by typing, by a faked speech result and with no categories at all, and each test
 * then checks the shopping list held in Constants. setUp registers a speech recognizer before any
 * screen is built and waits for the category spinner's adapter, so each test starts with
 * categories loaded. items() turns the list into one string that an assertion can compare.
 */
package net.miredex.ui.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.entities.category.Categories;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: own items, typed or spoken, in a category from the categories request. */
@RunWith(RobolectricTestRunner.class)
public class OwnItemDisplayTest {

	/**
	 * Set in setUp from the screen built there; the offline test builds a second screen that does
	 * not use them.
	 */
	private OwnItemDisplay screen;
	private Spinner categories;
	private EditText name;

	@Before
	public void setUp() {
		// Runs before any activity is built, because Home and the screens after it start their
		// requests during setup.
		Backend.start();
		// a speech recognizer is installed
		ResolveInfo recognizer = new ResolveInfo();
		// The ResolveInfo needs an activityInfo with package and class name; it is registered for
		// ACTION_RECOGNIZE_SPEECH, so a query for that intent resolves to one activity.
		recognizer.activityInfo = new android.content.pm.ActivityInfo();
		recognizer.activityInfo.packageName = "speech";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

		// Home, Manage List, then its menu
		Home home = Robolectric.buildActivity(Home.class, new Intent()).setup().get();
		// Home must have loaded the shopping list before Manage List opens, since items() and
		// later waits read Constants.getShoppingList().
		Backend.waitFor(() -> Constants.getShoppingList() != null);
		home.findViewById(R.id.header_btn_managelist).performClick();
		// Each screen is built from the intent the previous one started, so it gets the same
		// extras a device would deliver.
		ManageShoppingList list = Robolectric.buildActivity(ManageShoppingList.class, shadowOf(home).getNextStartedActivity()).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_managelist_addownitem);
		screen = Robolectric.buildActivity(OwnItemDisplay.class, shadowOf(list).getNextStartedActivity()).setup().get();
		categories = screen.findViewById(R.id.ownitem_ddl_departments);
		name = screen.findViewById(R.id.ownitem_et_itemName);
		// The spinner's adapter is set once categories are loaded; reading the selection earlier
		// would fail.
		Backend.waitFor(() -> categories.getAdapter() != null);
	}

	/**
	 * Renders items as description/categoryID x quantity, space-separated in list order; for
	 * example "Paper plates/-1x1". An empty list gives "".
	 */
	private String items() {
		StringBuilder out = new StringBuilder();
		for (ShoppingListItem i : Constants.getShoppingList().getItems()) {
			out.append(i.getDescription()).append('/').append(i.getCategoryID()).append('x').append(i.getQuantity()).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void typedAndSpokenItems() {
		// The first entry selected by default is expected to read "Misc.".
		assertEquals("Misc.", categories.getSelectedItem());

		name.setText("Paper plates");
		screen.findViewById(R.id.ownitem_btn_save).performClick();
		Backend.waitFor(() -> Constants.getShoppingList().getItems().size() == 1);
		// A save empties the name box, ready for the next item.
		assertEquals("", name.getText().toString());

		// spoken, in Dairy: the recognizer's guesses at the phrase, best first
		categories.setSelection(1);
		screen.findViewById(R.id.ownitem_iv_speechInput).performClick();
		// The speech icon starts the recognizer for a result; receiveResult then hands back the
		// guesses as the recognizer would.
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("oat milk", "oat mill", "goat milk"))));
		// Only the first of the three guesses fills the name box.
		assertEquals("oat milk", name.getText().toString());
		screen.findViewById(R.id.ownitem_btn_save).performClick();

		Backend.waitFor(() -> Constants.getShoppingList().getItems().size() == 2);
		// The typed item is saved under category -1 and the spoken one under 3, chosen through
		// spinner position 1; each has quantity 1.
		assertEquals("Paper plates/-1x1 oat milk/3x1", items());
	}

	@Test
	public void withoutCategoriesAnItemGoesUnderMisc() {
		// opened for the first time while offline: no categories, cached or fetched
		Network.removeCachedObject(Categories.getCacheKey(), screen);
		// With the cached categories removed and no active network, the screen built next has no
		// source for categories.
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		OwnItemDisplay offline = Robolectric.buildActivity(OwnItemDisplay.class).setup().get();
		// Proceeds once the latest dialog has closed, so the save below meets a settled screen.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) offline.findViewById(R.id.ownitem_et_itemName)).setText("Paper plates");
		offline.findViewById(R.id.ownitem_btn_save).performClick();
		Backend.waitFor(() -> Constants.getShoppingList().getItems().size() == 1);
		// Without categories the item gets -1, the same id the Misc. item got in the typed test.
		assertEquals("Paper plates/-1x1", items());
	}

	@Test
	public void emptyNameAddsNothing() {
		name.setText("");
		screen.findViewById(R.id.ownitem_btn_save).performClick();
		// The toast is checked right after the click, with no wait, and the list must stay empty.
		assertEquals("Please specify an item name.", ShadowToast.getTextOfLatestToast());
		Backend.waitFor(() -> true);
		assertEquals(0, Constants.getShoppingList().getItems().size());
	}
}
