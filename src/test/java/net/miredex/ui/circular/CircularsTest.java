/*
 * Exercises the circular screens end to end. openCirculars reaches the circular list through
 * Home's first tile with a chosen store. openItems builds the item screen directly for one
 * circular type or for all items. pagedList and groupNames wait for the paged or grouped views to
 * load before reading them. Tests follow rows and menu items to the intents they start and check
 * paging and grouping. They also load the printed pages, where the large page is zoomed and panned
 * with touch events built by touch and measured through the image matrix read by values. Since
 * loads finish in the background, most checks wait through Backend.waitFor.
 */
package net.miredex.ui.circular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.entities.category.Category;
import net.miredex.entities.circular.CircularItem;
import net.miredex.entities.circular.StoreCircularCategories;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListItemType;
import net.miredex.entities.store.StoreUtilities;
import net.miredex.ui.search.GenericSearchDisplay;
import net.miredex.ui.shoppinglist.OwnItemDisplay;
import net.miredex.ui.store.StoreLocator;
import net.miredex.utilities.Constants;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;
import net.miredex.utilities.images.TouchImageView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Circulars: the store's circular list (CircularDisplay), a circular's items paged or grouped
 * (CircularItemDisplay) and its printed pages (StaticCircularPageDisplay), against the stand-in.
 * Store 31 carries "Weekly Ad" (type 1, items 20001-20010 on two pages) and "Health & Beauty
 * Savings" (type 2, three items); store 33 only the Weekly Ad; store 34 none.
 */
@RunWith(RobolectricTestRunner.class)
public class CircularsTest {

	@Before
	public void setUp() {
		Backend.start();
		// a finger on the screen: no list row is selected, as on a phone
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** The Home "Circulars" tile after the store was chosen in StoreLocator. */
	private static CircularDisplay openCirculars(int storeID) {
		// Both the current store and the profile's primary store are set, so Home's tile opens the
		// circulars of storeID. The intent's StoreID extra is checked before the screen is built
		// from it.
		Constants.setCurrentStore(StoreUtilities.getStore(storeID, RuntimeEnvironment.getApplication()));
		Constants.getProfile(RuntimeEnvironment.getApplication()).setPrimaryStoreID(storeID);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Home's click handler is called directly with position 0, the Circulars tile, with no
		// parent or row view passed.
		home.onItemClick(null, null, 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(storeID, intent.getIntExtra("StoreID", 0));
		return Robolectric.buildActivity(CircularDisplay.class, intent).setup().get();
	}

	private static Intent nextStarted() {
		// Each call consumes one intent from the application's queue, so callers read the intents
		// in start order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** CircularItemDisplay opened for one type of store 31, as a CircularDisplay row sends it. */
	private static CircularItemDisplay openItems(Integer typeID, String displayType) {
		// Store 31 is made current before building, as it would be after a CircularDisplay row was
		// tapped.
		Constants.setCurrentStore(StoreUtilities.getStore(31, RuntimeEnvironment.getApplication()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircularItemDisplay.class)
				.putExtra("CircularDisplayType", displayType);
		// Leaving the extra out, rather than sending 0, matches the All Circular Items row, whose
		// intent has no CircularTypeID.
		if (typeID != null)
			intent.putExtra("CircularTypeID", typeID);
		return Robolectric.buildActivity(CircularItemDisplay.class, intent).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The paged list once its first page is shown (drawing the loading row starts the load). */
	private static ListView pagedList(Activity a) {
		ListView lv = a.findViewById(R.id.circularitemdisplay_lv_items);
		// An adapter alone is not enough: item 0 must be loaded and more than one child drawn, at
		// least a real row plus the loading row, before rows are read.
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getItem(0) != null && lv.getChildCount() > 1);
		return lv;
	}

	/** Switches to a grouped view from the menu and waits until its groups are loaded. */
	private static String groupNames(Activity a, int menuItemID, int groups) {
		// The old grouped view is kept so the next wait can tell when the menu has replaced it.
		// Reading any earlier would pick up the previous adapter.
		View before = a.findViewById(R.id.circularitemdisplay_group_lv_items);
		shadowOf(a).clickMenuItem(menuItemID);
		Backend.waitFor(() -> a.findViewById(R.id.circularitemdisplay_group_lv_items) != before);
		ExpandableListView ev = a.findViewById(R.id.circularitemdisplay_group_lv_items);
		ExpandableListAdapter ad = ev.getExpandableListAdapter();
		// Waiting for the last group to be non-null ensures every group has arrived, not just the
		// right count.
		Backend.waitFor(() -> ad.getGroupCount() == groups && ad.getGroup(groups - 1) != null);
		StringBuilder names = new StringBuilder();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			names.append(text(ad.getGroupView(g, false, null, ev), R.id.circularitemdisplay_groupHeader_txt_display));
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				names.append(c == 0 ? ": " : ", ").append(((CircularItem) ad.getChild(g, c)).getName());
			names.append("; ");
		}
		return names.toString();
	}

	@Test
	public void myStoresCirculars_rowsOpenTheirItems_menuChangesStoreOrAddsOwnItem() {
		CircularDisplay a = openCirculars(31);
		ListView lv = a.findViewById(R.id.circulardisplay_lv_items);
		// Store 31 has two circular types plus the All Circular Items row, hence three children;
		// the third row must also carry an image.
		Backend.waitFor(() -> lv.getChildCount() == 3);
		assertEquals("Weekly Ad", text(lv.getChildAt(0), R.id.circulardisplay_item_txt_circularDescription));
		assertEquals("All Circular Items", text(lv.getChildAt(2), R.id.circulardisplay_item_txt_circularDescription));
		assertNotNull(((ImageView) lv.getChildAt(2).findViewById(R.id.circulardisplay_item_img_circular)).getDrawable());

		// Row 1 is Health & Beauty Savings, so its intent carries type 2 and that name as the
		// display type.
		lv.getChildAt(1).performClick();
		Intent type = nextStarted();
		assertEquals(CircularItemDisplay.class.getName(), type.getComponent().getClassName());
		assertEquals(2, type.getIntExtra("CircularTypeID", 0));
		assertEquals("Health & Beauty Savings", type.getStringExtra("CircularDisplayType"));
		lv.getChildAt(2).performClick();
		Intent all = nextStarted();
		assertFalse(all.hasExtra("CircularTypeID"));
		assertEquals("All Circular Items", all.getStringExtra("CircularDisplayType"));

		shadowOf(a).clickMenuItem(R.id.menu_circulardisplay_changestore);
		assertEquals(StoreLocator.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.menu_circulardisplay_addownitem);
		assertEquals(OwnItemDisplay.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Starting StoreLocator or OwnItemDisplay from the menu leaves the circular list open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void storeWithOneCircularOpensIt_storeWithNoCircularsSaysSoAndCloses() {
		CircularDisplay one = openCirculars(33);
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found. The queue is consumed on
		// each read, so a second call would return the next intent or null.
		Backend.waitFor(() -> (next[0] = shadowOf(one).getNextStartedActivity()) != null);
		assertEquals(CircularItemDisplay.class.getName(), next[0].getComponent().getClassName());
		assertEquals(1, next[0].getIntExtra("CircularTypeID", 0));
		assertEquals("Weekly Ad", next[0].getStringExtra("CircularDisplayType"));

		CircularDisplay none = openCirculars(34);
		// Store 34 has no circulars, so the screen shows a toast and finishes without ever setting
		// an adapter.
		Backend.waitFor(none::isFinishing);
		assertEquals("There are currently no ad pages available for this store.", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) none.findViewById(R.id.circulardisplay_lv_items)).getAdapter());
	}

	@Test
	public void circularsReopenedWithoutACurrentStore_keepTheStoreForTheProfile() {
		// as Android brings the screen back after the app's process was ended: no store in memory
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircularDisplay.class).putExtra("StoreID", 31);
		CircularDisplay a = Robolectric.buildActivity(CircularDisplay.class, intent).setup().get();
		ListView lv = a.findViewById(R.id.circulardisplay_lv_items);
		Backend.waitFor(() -> lv.getChildCount() == 3);
		// No warning dialog may be showing. ProgressDialog extends AlertDialog, so progress
		// dialogs are excluded from the check.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing());
		// The StoreID from the intent still becomes the profile's primary store when no store is
		// current.
		assertEquals(31, Constants.getProfile().getPrimaryStoreID());
	}

	@Test
	public void browseItemsByPageDepartmentAndBrand_addToListAndTakeOffAgain() {
		CircularItemDisplay a = openItems(1, "Weekly Ad");
		ListView lv = pagedList(a);
		View row = lv.getChildAt(0);
		assertEquals("Gala Apples", text(row, R.id.circularitemdisplay_item_txt_name));
		assertEquals("$1.29 lb", text(row, R.id.circularitemdisplay_item_txt_price));
		Button add = row.findViewById(R.id.circularitemdisplay_item_btn_addToList);
		assertEquals("Add To List", add.getText().toString());

		// The button label flips at once on click, while the change to the shopping list is
		// awaited separately for item 20001.
		add.performClick();
		assertEquals("In List", add.getText().toString());
		Backend.waitFor(() -> Constants.getShoppingList().findItem(20001, ShoppingListItemType.CircularItem.getTypeID()) != null);
		add.performClick();
		assertEquals("Add To List", add.getText().toString());
		Backend.waitFor(() -> Constants.getShoppingList().findItem(20001, ShoppingListItemType.CircularItem.getTypeID()) == null);

		// The menu adds an own item or searches the circular items
		shadowOf(a).clickMenuItem(R.id.menu_circularitemdisplay_addownitem);
		assertEquals(OwnItemDisplay.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.menu_circularitemdisplay_search);
		// The search screen is told which kind of item to search through its HANDLE extra.
		assertEquals("CircularItem", shadowOf(a).getNextStartedActivity().getStringExtra(GenericSearchDisplay.HANDLE));

		// Only the Weekly Ad's items, in their departments and brands
		String departments = groupNames(a, R.id.menu_circularitemdisplay_department, 6);
		assertTrue(departments, departments.startsWith("Bakery: Sourdough Bread; Dairy: Whole Milk, Cheddar Cheese;"));
		assertTrue(departments, departments.endsWith("Produce: Gala Apples, Strawberries; "));
		String brands = groupNames(a, R.id.menu_groupedcircularitem_department_brand, 5);
		assertTrue(brands, brands.endsWith("Sunny Acres: Gala Apples, Strawberries, Frozen Peas; "));
		// Wellspring must not appear, because the brands here come only from the Weekly Ad's
		// items.
		assertFalse(brands, brands.contains("Wellspring"));
	}

	@Test
	public void aDepartmentWithoutANameSortsAfterTheNamedOnes() throws Exception {
		// the store's departments as the department view reads them, the first one sent without its name
		List<Category> departments = new StoreCircularCategories(new JSONObject("{\"MobileRequest\":{\"ArrayOfCategory\":"
				+ "[{\"CategoryID\":7},{\"CategoryID\":3,\"CategoryName\":\"Dairy\"}]}}")).getArrayOfCategory();
		assertEquals("Dairy", departments.get(0).getName());
		assertNull(departments.get(1).getName());
	}

	@Test
	public void laterPageOfItemsLoadsAsTheListScrolls() {
		CircularItemDisplay a = openItems(null, "All Circular Items");
		ListView lv = pagedList(a);
		ListAdapter ad = lv.getAdapter();
		assertEquals(11, ad.getCount()); // first page of 10 and the loading row
		// The loading row has no item behind it, so getItem(10) is null.
		assertNull(ad.getItem(10));

		lv.setSelection(10); // scrolled down to the loading row
		// The second page brings the count to 13. getItem(12) is a real item, so no loading row
		// remains at the end.
		Backend.waitFor(() -> ad.getCount() == 13);
		assertEquals("Mint Toothpaste", ((CircularItem) ad.getItem(12)).getName());
	}

	@Test
	public void printedPages_thumbnailsAndTheChosenPageLargeToZoomAndPan() {
		CircularItemDisplay items = openItems(1, "Weekly Ad");
		// The page view is reached from the grouped department view's menu, so the list and its
		// groups are loaded first.
		pagedList(items);
		groupNames(items, R.id.menu_circularitemdisplay_department, 6);
		shadowOf(items).clickMenuItem(R.id.menu_groupedcircularitem_department_page);
		Intent intent = shadowOf(items).getNextStartedActivity();
		assertEquals(StaticCircularPageDisplay.class.getName(), intent.getComponent().getClassName());
		assertEquals(31, intent.getIntExtra("StoreID", 0));

		StaticCircularPageDisplay a = Robolectric.buildActivity(StaticCircularPageDisplay.class, intent).setup().get();
		Gallery gallery = a.findViewById(R.id.circularpagedisplay_gallery_pages);
		Backend.waitFor(() -> gallery.getAdapter() != null);
		assertEquals(2, gallery.getAdapter().getCount());
		// Two pages sit in the gallery, and the wait also requires the second thumbnail to have
		// its image.
		Backend.waitFor(() -> gallery.getChildCount() == 2 && ((ImageView) gallery.getChildAt(1)).getDrawable() != null);

		TouchImageView page = a.findViewById(R.id.circularpagedisplay_iv_page);
		// No large page is shown until a thumbnail is picked.
		assertNull(page.getDrawable());
		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		Backend.waitFor(() -> page.getDrawable() != null);
		// Once the large page is shown, the loading dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(300, page.getDrawable().getIntrinsicWidth()); // page 1102, not the 60 px thumbnail
		assertEquals("Weekly Ad", ((TextView) a.findViewById(R.id.header_txt_subtitle)).getText().toString());

		// fitted to the view, then spread open with two fingers and dragged with one
		float fit = values(page)[Matrix.MSCALE_X];
		touch(page, MotionEvent.ACTION_DOWN, 150, 100);
		// The second finger goes down as pointer index 1, encoded in the action's pointer-index
		// bits.
		touch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 100, 170, 110);
		for (int i = 1; i <= 12; i++)
			touch(page, MotionEvent.ACTION_MOVE, 150 - 15 * i, 100 - 7 * i, 170 + 15 * i, 110 + 7 * i);
		touch(page, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -30, 16, 350, 194);
		touch(page, MotionEvent.ACTION_UP, -30, 16);
		float[] zoomed = values(page);
		assertTrue(zoomed[Matrix.MSCALE_X] > 2 * fit);
		// A one-finger drag by (+15, -10) must shift the translation by exactly that amount, with
		// no change of scale.
		touch(page, MotionEvent.ACTION_DOWN, 100, 100);
		touch(page, MotionEvent.ACTION_MOVE, 115, 90);
		touch(page, MotionEvent.ACTION_UP, 115, 90);
		float[] dragged = values(page);
		assertEquals(zoomed[Matrix.MTRANS_X] + 15, dragged[Matrix.MTRANS_X], 0.01f);
		assertEquals(zoomed[Matrix.MTRANS_Y] - 10, dragged[Matrix.MTRANS_Y], 0.01f);

		// a page image that cannot be had still closes its loading dialog
		ImageUpdaterAsyncTask missing = new ImageUpdaterAsyncTask(Constants.ServiceHost + "images/missing.jpg", page, a);
		missing.setDisplayLoadingProgress(true);
		missing.setLoadingDialogContext(a);
		missing.execute(a);
		Backend.waitFor(() -> missing.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A store without a circular has no departments: the grouped view ends empty, its loading row gone. */
	@Test
	public void departmentsOfAStoreWithoutACircularEndEmpty() {
		// The screen is built with only a StoreID extra, with no circular type or display name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircularItemDisplay.class).putExtra("StoreID", 34);
		CircularItemDisplay a = Robolectric.buildActivity(CircularItemDisplay.class, intent).setup().get();
		View before = a.findViewById(R.id.circularitemdisplay_group_lv_items);
		shadowOf(a).clickMenuItem(R.id.menu_circularitemdisplay_department);
		Backend.waitFor(() -> a.findViewById(R.id.circularitemdisplay_group_lv_items) != before);
		ExpandableListView ev = a.findViewById(R.id.circularitemdisplay_group_lv_items);
		// The wait ends only when the adapter reports no groups at all.
		Backend.waitFor(() -> ev.getExpandableListAdapter().getGroupCount() == 0);
	}

	@Test
	public void printedPagesOpenedOfflineBeforeTheListIsLoaded_openWithoutWaitingForIt() throws Exception {
		// offline, so the shopping list does not load
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app is made to see itself as offline here.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaticCircularPageDisplay.class)
				.putExtra("CircularDisplayType", "Weekly Ad").putExtra("CircularTypeID", 1).putExtra("StoreID", 31);
		// a screen still opening after 30 s is held up by the list: one is handed in, so that the test ends
		CountDownLatch opened = new CountDownLatch(1);
		// The task waits up to 30 s for the screen to open and returns false if the latch is
		// counted down in time. Otherwise it sets an empty shopping list, so a screen waiting on
		// the list can go on, and returns true, which fails the assertion below.
		FutureTask<Boolean> heldUp = new FutureTask<>(() -> {
			if (opened.await(30, TimeUnit.SECONDS))
				return false;
			Constants.setShoppingList(new ShoppingList());
			return true;
		});
		new Thread(heldUp).start();
		StaticCircularPageDisplay a = Robolectric.buildActivity(StaticCircularPageDisplay.class, intent).setup().get();
		// The latch is counted down right after setup returns, so heldUp.get() is false only when
		// building the screen did not wait on the list.
		opened.countDown();
		assertFalse(heldUp.get());
		Gallery gallery = a.findViewById(R.id.circularpagedisplay_gallery_pages);
		Backend.waitFor(() -> gallery.getAdapter() != null);
		// Offline, the gallery still gets an adapter, but it holds no pages.
		assertEquals(0, gallery.getAdapter().getCount());
	}

	@Test
	public void printedPagesOfAllItemsHaveNoCircularTypeAndClose() {
		CircularItemDisplay items = openItems(null, "All Circular Items");
		pagedList(items);
		// All items together have seven brands. The page menu item then starts a page screen
		// without a CircularTypeID.
		groupNames(items, R.id.menu_circularitemdisplay_brand, 7);
		shadowOf(items).clickMenuItem(R.id.menu_groupedcircularitem_brand_page);
		StaticCircularPageDisplay a = Robolectric.buildActivity(StaticCircularPageDisplay.class,
				shadowOf(items).getNextStartedActivity()).setup().get();
		// Without a type, the page screen finishes during setup and shows a toast.
		assertTrue(a.isFinishing());
		assertEquals("No Circular Type Defined", ShadowToast.getTextOfLatestToast());
	}

	private static float[] values(ImageView v) {
		float[] values = new float[9];
		// A copy of the image matrix is read so the view's own matrix is left untouched. The nine
		// values come out in Matrix's 3x3 order, indexed by MSCALE_X, MTRANS_X and MTRANS_Y.
		new Matrix(v.getImageMatrix()).getValues(values);
		return values;
	}

	/** One touch event with a pointer at each (x, y) pair given. */
	private static void touch(View v, int action, float... xy) {
		// Coordinates come as x, y pairs, so n pointers take 2n numbers; an odd trailing number is
		// ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids run from 0 to n-1, matching the indexes that the POINTER_DOWN and
			// POINTER_UP actions refer to.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with precision 1 and no meta state, buttons,
		// device, edges, source or flags.
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled right after dispatch and is not kept.
		e.recycle();
	}
}
