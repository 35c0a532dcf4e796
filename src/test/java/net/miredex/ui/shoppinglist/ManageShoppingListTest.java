/*
 * Covers working the current list, renaming it, emailing it and starting a new one, along with
 * adapter checks and a round trip of a list through the cache and the service. Backend.start()
 * runs before each test. openList goes through Home so that the current list is loaded, adds two
 * own items, and opens Manage List from the Intent the header sent. It keeps the controller so
 * that a test can pause and resume the screen. groups() flattens the expandable adapter into one
 * string, row() finds a laid-out row by item name, and item() finds an item on the current list.
 */
package net.miredex.ui.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.adapters.ShoppingListItemAdapter;
import net.miredex.adapters.SimpleShoppingListItemAdapter;
import net.miredex.entities.shoppinglist.OwnItem;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListAPI;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingListUtilities;
import net.miredex.service.ShoppingListService;
import net.miredex.ui.common.EditDialog;
import net.miredex.ui.common.NumberPickerDialog;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 3, 4 and 5: work the current list, rename it, email it, start a new one. */
@RunWith(RobolectricTestRunner.class)
public class ManageShoppingListTest {

	/**
	 * Kept after setup so that a test can pause and resume Manage List around another screen.
	 */
	private ActivityController<ManageShoppingList> controller;
	private ManageShoppingList screen;
	private ExpandableListView lv;

	@Before
	public void setUp() {
		Backend.start();
	}

	/** Home, then the header's Manage List, with Milk (Dairy) and Bread (Bakery) on the current list. */
	private void openList() {
		Home home = Robolectric.buildActivity(Home.class, new Intent()).setup().get();
		// Home loads the current list asynchronously, and the own items can only be added once it
		// exists.
		Backend.waitFor(() -> Constants.getShoppingList() != null);
		ShoppingListUtilities.addItemToShoppingList(new OwnItem("Milk", 3), home);
		ShoppingListUtilities.addItemToShoppingList(new OwnItem("Bread", 4), home);
		home.findViewById(R.id.header_btn_managelist).performClick();
		// Built from the Intent the header's Manage List button sent, the way the app opens it.
		controller = Robolectric.buildActivity(ManageShoppingList.class, shadowOf(home).getNextStartedActivity()).setup();
		screen = controller.get();
		lv = screen.findViewById(R.id.managelist_lst_shoppinglist);
		// The list is grouped asynchronously, so the wait lasts until at least one department
		// group is bound.
		Backend.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() > 0);
	}

	private String groups() {
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// Produces "Name: item item;" for each group in adapter order, for example "Bakery:
		// Bread;Dairy: Milk;" for the two items openList adds.
		StringBuilder out = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			ShoppingListCategoryDisplay d = (ShoppingListCategoryDisplay) a.getGroup(g);
			out.append(d.getName()).append(':');
			for (int c = 0; c < d.getItemCount(); c++) {
				out.append(' ').append(d.getItem(c).getDescription());
			}
			out.append(';');
		}
		return out.toString();
	}

	private View row(String name) {
		// Only rows currently laid out as children are found; a missing one throws an
		// AssertionError naming the item.
		Backend.waitFor(() -> true);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(R.id.managelist_item_txt_itemname);
			// Group header views have no item-name view, so they give null here and are skipped.
			if (t != null && t.getText().toString().equals(name)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static ShoppingListItem item(String name) {
		for (ShoppingListItem i : Constants.getShoppingList().getItems()) {
			// Returns the first item whose description matches, or null if there is none, in which
			// case callers that chain getQuantity would throw.
			if (i.getDescription().equals(name)) return i;
		}
		return null;
	}

	@Test
	public void workTheList() {
		openList();
		assertEquals("Bakery: Bread;Dairy: Milk;", groups());

		// a tick (which stays ticked) moves Bread, not the other own item, to In Cart; unticking moves it back
		CheckBox tick = row("Bread").findViewById(R.id.managelist_item_chk_isHighlighted);
		tick.performClick();
		assertTrue(tick.isChecked());
		assertEquals("Dairy: Milk;In Cart: Bread;", groups());
		// After the tick the groups are Dairy then In Cart, so index 1 is expanded to lay out
		// Bread's row again.
		lv.expandGroup(1);
		((CheckBox) row("Bread").findViewById(R.id.managelist_item_chk_isHighlighted)).performClick();
		assertEquals("Bakery: Bread;Dairy: Milk;", groups());

		// row menu on Bread: raise, lower
		row("Bread").performClick();
		// The menu actions apply to the row that was clicked last.
		shadowOf(screen).clickMenuItem(R.id.menu_managelist_increaseQuantity);
		Backend.waitFor(() -> item("Bread").getQuantity() == 2);
		shadowOf(screen).clickMenuItem(R.id.menu_managelist_decreaseQuantity);
		Backend.waitFor(() -> item("Bread").getQuantity() == 1);
		// Raising and lowering Bread leave Milk at 1.
		assertEquals(1, item("Milk").getQuantity());

		// the image opens the quantity picker
		row("Milk").findViewById(R.id.managelist_item_ib_itemImage).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof NumberPickerDialog);
		((SeekBar) picker.findViewById(R.id.dialog_numberPicker_sb_seekBar)).setProgress(7);
		picker.findViewById(R.id.dialog_numberPicker_btn_ok).performClick();
		Backend.waitFor(() -> item("Milk").getQuantity() == 7);

		// row menu: remove Bread; Milk stays
		row("Bread").performClick();
		shadowOf(screen).clickMenuItem(R.id.menu_managelist_removeItem);
		// Removing Bread empties Bakery, so the whole group disappears from the string as well.
		Backend.waitFor(() -> groups().equals("Dairy: Milk;"));
		assertEquals(1, Constants.getShoppingList().getItems().size());
	}

	/** Check-box rows of the shopping list adapters, one row recycled from item to item, then ticked. */
	@Test
	public void checkBoxRowsOfRecycledRows() {
		Context c = RuntimeEnvironment.getApplication();
		ShoppingListItem milk = new ShoppingListItem(1, new OwnItem("Milk", 3));
		ShoppingListItem bread = new ShoppingListItem(1, new OwnItem("Bread", 4));
		bread.setChecked(true);
		// Milk is unticked and Bread is ticked, so recycling Milk's row for Bread has to change
		// the box's state.
		ShoppingListItemAdapter adapter = new ShoppingListItemAdapter(c, new ShoppingListItem[] { milk, bread });
		List<Boolean> checks = new ArrayList<>();
		adapter.OnItemChecked = (box, isChecked) -> checks.add(isChecked);
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		// Binding a ticked item to a recycled row must not fire OnItemChecked.
		assertEquals("[]", checks.toString()); // binding is no tick
		assertNull(adapter.getSelectedItem());
		CheckBox box = row.findViewById(R.id.managelist_item_chk_isHighlighted);
		box.performClick();
		// A click on Bread's ticked box unticks it, updates the item and reports false once.
		assertFalse(box.isChecked());
		assertFalse(bread.getChecked());
		assertEquals("[false]", checks.toString());

		ShoppingList list = new ShoppingList();
		list.getItems().add(milk);
		list.getItems().add(bread);
		milk.setIsSelected(true);
		SimpleShoppingListItemAdapter simple = new SimpleShoppingListItemAdapter(c, list);
		// One row is built for Milk, reused for Bread and then reused for Milk again; only the
		// isSelected flag decides the selection.
		row = simple.getView(0, simple.getView(1, simple.getView(0, null, null), null), null);
		assertEquals(List.of(milk), simple.getSelectedItems());
		((CheckBox) row.findViewById(R.id.shoppinglist_item_chk_isSelected)).performClick();
		// Unticking Milk's box removes Milk from the selected items.
		assertTrue(simple.getSelectedItems().isEmpty());
	}

	@Test
	public void renameTheList() {
		openList();
		shadowOf(screen).clickMenuItem(R.id.menu_managelist_editTitle);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof EditDialog);
		((TextView) edit.findViewById(R.id.dialog_edit_editText)).setText("Sunday shop");
		// Saving updates both the title on the screen and the list kept by the service.
		edit.findViewById(R.id.dialog_btn_save).performClick();

		assertEquals("Sunday shop", ((TextView) screen.findViewById(R.id.managelist_txt_listtitle)).getText().toString());
		// Read back from the service by list ID and profile ID to check that the rename was sent.
		ShoppingList saved = ShoppingListAPI.GetShoppingList(Constants.getShoppingList().getShoppingListID(), Constants.getProfile().getProfileID(), screen);
		assertEquals("Sunday shop", saved.getTitle());
		// Renaming keeps both items.
		assertEquals(2, saved.getItems().size());
	}

	@Test
	public void emailTheList() {
		openList();
		shadowOf(screen).clickMenuItem(R.id.menu_managelist_emailList);
		// The email Intent is started asynchronously, so it is waited for before it is read.
		Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent email = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Constants.ChainName + " Shopping List", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The text is passed as the failure message so that a mismatch shows the whole email body.
		assertTrue(text, text.contains("Dairy") && text.contains("1 x Milk") && text.contains("1 x Bread"));
	}

	@Test
	public void startANewList() {
		openList();
		int oldID = Constants.getShoppingList().getShoppingListID();
		// New List replaces the current list at once, so no wait comes before the checks.
		shadowOf(screen).clickMenuItem(R.id.menu_managelist_clearList);

		int newID = Constants.getShoppingList().getShoppingListID();
		assertNotEquals(oldID, newID);
		assertEquals(0, lv.getExpandableListAdapter().getGroupCount());
		// The new ID goes into preferences, where the next start looks for it.
		assertEquals(newID, (int) Preferences.getValue(screen, Preferences.Keys.ShoppingListID));

		// next start: the new list is loaded by the kept ID, and own items can be added to it
		Constants.setShoppingList(null);
		ShoppingList next = Constants.getShoppingList(screen);
		assertEquals(newID, (int) next.getShoppingListID());
		// addItemToShoppingList reports success, and the item lands on the reloaded list.
		assertTrue(ShoppingListUtilities.addItemToShoppingList(new OwnItem("Tea", 5), screen));
		assertEquals(1, next.getItems().size());
	}

	/** After New List, an own item added from the screen's menu goes on the new list, and the screen stays on it. */
	@Test
	public void aNewListStaysCurrentWhenAnItemIsAdded() {
		openList();
		shadowOf(screen).clickMenuItem(R.id.menu_managelist_clearList);
		// Captured as the object the later checks compare against.
		ShoppingList fresh = Constants.getShoppingList();

		shadowOf(screen).clickMenuItem(R.id.menu_managelist_addownitem);
		// Pausing Manage List, as Android does when another screen starts on top, makes the later
		// resume go through its resume path.
		controller.pause();
		OwnItemDisplay own = Robolectric.buildActivity(OwnItemDisplay.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		Spinner categories = own.findViewById(R.id.ownitem_ddl_departments);
		// The department spinner fills asynchronously, so Save is pressed only once it has an
		// adapter.
		Backend.waitFor(() -> categories.getAdapter() != null);
		((EditText) own.findViewById(R.id.ownitem_et_itemName)).setText("Tea bags");
		own.findViewById(R.id.ownitem_btn_save).performClick();
		// Waits on the captured list object, which shows that the item went onto the new list.
		Backend.waitFor(() -> fresh.getItems().size() == 1);
		own.finish();
		controller.resume();
		// The latest dialog must be closed before the groups are read.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// An own item saved without choosing a department lands in Misc.
		assertEquals("Misc.: Tea bags;", groups());
		// assertSame checks that the screen kept the same list object after resuming, not a
		// reloaded copy.
		assertSame(fresh, Constants.getShoppingList());
		assertEquals(fresh.getShoppingListID(), Preferences.getValue(screen, Preferences.Keys.ShoppingListID));
		// the sync service sends it to the new list at the service
		Robolectric.buildService(ShoppingListService.class).create().startCommand(0, 1);
		// Read from the service to check that the item reached the new list there.
		ShoppingList saved = ShoppingListAPI.GetShoppingList(fresh.getShoppingListID(), fresh.getProfileID(), screen);
		assertEquals("Tea bags", saved.getItems().get(0).getDescription());
	}

	/** The list comes back as it was from the cache and the service: empty, untitled, or with quotes and no comment. */
	@Test
	public void theListComesBackAsItWas() throws Exception {
		Home home = Robolectric.buildActivity(Home.class, new Intent()).setup().get();
		Backend.waitFor(() -> Constants.getShoppingList() != null);
		ShoppingList list = Constants.getShoppingList();
		int id = list.getShoppingListID();

		// the new list has no items: read from the cache, it can be sent and cached again
		ShoppingList cached = ShoppingListUtilities.GetCachedShoppingList(id, home);
		// An empty list read from the cache can still be saved to the service and cached again.
		assertTrue(ShoppingListAPI.SaveShoppingList(cached, home));
		cached.cache(home);
		// an item taken off again leaves its department on the list
		ShoppingListUtilities.addItemToShoppingList(new OwnItem("Milk", 3), home);
		ShoppingListUtilities.removeItemFromShoppingList(new OwnItem("Milk", 3), home);
		// Stores the current list again; the next line checks that its cached copy has no items.
		Constants.setShoppingList(list, home);
		assertEquals(0, ShoppingListUtilities.GetCachedShoppingList(id, home).getItems().size());
		// a reply with no title
		ShoppingList untitled = new ShoppingList(new JSONObject("{\"ShoppingListID\":" + id + "}"));
		// A reply that has only an ID keeps a null title after a toString and parse round trip.
		assertNull(new ShoppingList(new JSONObject(untitled.toString())).getTitle());

		// An apostrophe and quotes in the title, a quote in a description and a newline in a
		// comment all need escaping to survive the cache and the service.
		list.setTitle("Mum's \"big\" shop");
		ShoppingListUtilities.addItemToShoppingList(new OwnItem("12\" pizza", 5), home);
		// The comment is set directly on the first item, and the following setShoppingList call
		// stores it with the rest.
		list.getItems().get(0).setComment("thin crust\nno olives");
		ShoppingListUtilities.addItemToShoppingList(new OwnItem("Tea", 5), home);
		Constants.setShoppingList(list, home);
		assertTrue(ShoppingListAPI.SaveShoppingList(list, home));
		// The same checks run on the cached copy and on the service's copy.
		for (ShoppingList back : new ShoppingList[] { ShoppingListUtilities.GetCachedShoppingList(id, home),
				ShoppingListAPI.GetShoppingList(id, list.getProfileID(), home) }) {
			assertEquals("Mum's \"big\" shop", back.getTitle());
			assertEquals("12\" pizza", back.getItems().get(0).getDescription());
			assertEquals("thin crust\nno olives", back.getItems().get(0).getComment());
			// Tea was given no comment, so it must come back null rather than empty.
			assertNull(back.getItems().get(1).getComment());
		}
	}
}
