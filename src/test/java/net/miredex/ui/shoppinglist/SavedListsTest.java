/*
 * Signs in as shopper1, opens Saved Lists from the fourth Home tile and works its rows. Opening a
 * list marks its row in the primary colour, and a long press offers rename and delete. A held
 * touch opens the row's menu instead of the list, and no network closes the screen. openSavedLists
 * sets lv and row() reads it, so row() works only after a screen has been opened. Lists created
 * through ShoppingListAPI before the screen opens show up among its rows.
 */
package net.miredex.ui.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListAPI;
import net.miredex.ui.common.EditDialog;
import net.miredex.ui.profile.SignIn;
import net.miredex.utilities.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the signed-in profile's saved lists; open, rename, delete; and offline. */
@RunWith(RobolectricTestRunner.class)
public class SavedListsTest {

	/**
	 * Rows of the most recently opened Saved Lists screen; each call to openSavedLists replaces
	 * it.
	 */
	private ListView lv;

	@Before
	public void setUp() {
		Backend.start();
	}

	/** Signs in shopper1 on the SignIn screen and returns the Home it opens. */
	private static Home signIn() {
		// Home is taken only after sign-in has started it, which happens once the sign-in request
		// has completed.
		SignIn signIn = Robolectric.buildActivity(SignIn.class, new Intent()).setup().get();
		((EditText) signIn.findViewById(R.id.signin_txt_username)).setText("shopper1");
		((EditText) signIn.findViewById(R.id.signin_txt_password)).setText("secret123");
		signIn.findViewById(R.id.signin_btn_signin).performClick();
		Backend.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(Home.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
	}

	/** The Home tile Saved Lists, once its rows are shown. */
	private SavedLists openSavedLists(Home home) {
		GridView tiles = home.findViewById(R.id.home_gv_home);
		// Tile index 3 must exist among the grid's children before it can be clicked; the three
		// arguments are view, position and id.
		Backend.waitFor(() -> tiles.getChildCount() > 3);
		tiles.performItemClick(tiles.getChildAt(3), 3, 3);
		SavedLists screen = Robolectric.buildActivity(SavedLists.class, shadowOf(home).getNextStartedActivity()).setup().get();
		lv = screen.findViewById(R.id.savedlists_lv_lists);
		// More than one child row means the saved lists have been bound, not just a first row.
		Backend.waitFor(() -> lv.getChildCount() > 1);
		return screen;
	}

	/**
	 * Returns the row whose shown title matches, or null if none does; only the list's current
	 * child views are searched.
	 */
	private View row(String title) {
		Backend.waitFor(() -> true);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			if (((TextView) row.findViewById(R.id.savedlists_item_txt_listname)).getText().toString().equals(title)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * A row is marked when its background is a plain colour equal to R.color.primary; any other
	 * drawable type makes the cast throw.
	 */
	private static boolean marked(View row) {
		return ((ColorDrawable) row.getBackground()).getColor() == row.getResources().getColor(R.color.primary);
	}

	@Test
	public void openAListAndItIsMarked() {
		Home home = signIn();
		SavedLists screen = openSavedLists(home);
		// Before any list is opened, Weekly groceries is not marked.
		assertFalse(marked(row("Weekly groceries")));

		row("Party supplies").performClick();
		// Clicking a row starts ManageShoppingList for that list; that intent is used to build the
		// next screen.
		Intent open = shadowOf(screen).getNextStartedActivity();
		ManageShoppingList list = Robolectric.buildActivity(ManageShoppingList.class, open).setup().get();
		TextView title = list.findViewById(R.id.managelist_txt_listtitle);
		// The title is filled in only after the list loads, so it is empty until then.
		Backend.waitFor(() -> title.getText().length() > 0);
		assertEquals("Party supplies", title.getText().toString());
		ShoppingListCategoryDisplay group = (ShoppingListCategoryDisplay) ((android.widget.ExpandableListView) list
				.findViewById(R.id.managelist_lst_shoppinglist)).getExpandableListAdapter().getGroup(0);
		assertEquals("Balloons", group.getItem(0).getDescription());

		// Reopening rebuilds lv, so the marks are read from fresh rows: the list just opened is
		// marked and the other is not.
		openSavedLists(home);
		assertTrue(marked(row("Party supplies")));
		assertFalse(marked(row("Weekly groceries")));
	}

	@Test
	public void longPressRenamesAndDeletes() {
		Context context = RuntimeEnvironment.getApplication();
		// Created for profile 1 and saved before the screen opens, so its row is there on the
		// first load.
		ShoppingList camping = ShoppingListAPI.CreateShoppingList(1, "Camping", context);
		ShoppingListAPI.SaveShoppingList(camping, context);
		SavedLists screen = openSavedLists(signIn());

		row("Camping").performLongClick();
		// Item 0 of the long-press menu is rename, which opens an EditDialog prefilled with
		// nothing the test relies on.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof EditDialog);
		((TextView) edit.findViewById(R.id.dialog_edit_editText)).setText("Camping trip");
		edit.findViewById(R.id.dialog_btn_save).performClick();
		Backend.waitFor(() -> row("Camping trip") != null);
		// The new title is checked both on screen and through the API.
		assertEquals("Camping trip", ShoppingListAPI.GetShoppingList(camping.getShoppingListID(), 1, context).getTitle());

		row("Camping trip").performLongClick();
		// Item 1 deletes; the wait also needs Party supplies still shown, so an emptied or unbound
		// list does not pass.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Backend.waitFor(() -> row("Camping trip") == null && row("Party supplies") != null);
		assertNull(ShoppingListAPI.GetShoppingList(camping.getShoppingListID(), 1, context));
		// Deleting a list leaves the screen open.
		assertFalse(screen.isFinishing());
	}

	/** A finger held on a row, as a device delivers it to the list, opens that row's menu, not the list. */
	@Test
	public void holdingARowOpensItsMenu() {
		Context context = RuntimeEnvironment.getApplication();
		ShoppingList picnic = ShoppingListAPI.CreateShoppingList(1, "Picnic", context);
		ShoppingListAPI.SaveShoppingList(picnic, context);
		SavedLists screen = openSavedLists(signIn());

		View row = row("Picnic");
		// Touch point 5 px inside the row's top-left corner, in the list's coordinates.
		float x = row.getLeft() + 5, y = row.getTop() + 5;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper 1.5 s between down and up turns the touch into a long press
		// before it is released.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		// No activity started means the release did not also count as a click that opens the list.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// the menu's title heads its rows
		ListView menu = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Three entries, with the title at 0 and the two actions after it.
		assertEquals(3, menu.getCount());
		assertEquals("Edit List Title", menu.getItemAtPosition(1).toString());
		assertEquals("Delete List", menu.getItemAtPosition(2).toString());
		// Position 2 deletes, the same action as item 1 of the dialog menu.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		Backend.waitFor(() -> row("Picnic") == null && row("Party supplies") != null);
		assertNull(ShoppingListAPI.GetShoppingList(picnic.getShoppingListID(), 1, context));
	}

	@Test
	public void offlineClosesWithAMessage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the screen finishes during setup and shows
		// Constants.NetworkUnavailableError as a toast.
		SavedLists screen = Robolectric.buildActivity(SavedLists.class, new Intent()).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(Constants.NetworkUnavailableError, ShadowToast.getTextOfLatestToast());
	}
}
