package net.miredex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import net.miredex.Backend;
import net.miredex.Home;
import net.miredex.entities.shoppinglist.OwnItem;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListAPI;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingListUtilities;
import net.miredex.utilities.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 7: the alarm-started sync service, and a later start loading the list back. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Backend.start();
		// a fresh app: no sync service running yet
		Constants.isShoppingListServiceAlive = false;
	}

	/**
	 * Each item as description, "x", quantity, joined by spaces, for example "Milkx3 Jamx1".
	 */
	private static String serverItems(ShoppingList list) {
		StringBuilder out = new StringBuilder();
		for (ShoppingListItem i : list.getItems()) {
			out.append(i.getDescription()).append('x').append(i.getQuantity()).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void syncsChangesAndALaterStartLoadsTheList() {
		Robolectric.buildActivity(Home.class, new Intent()).setup();
		// Home creates the list through a background task.
		Backend.waitFor(() -> Constants.getShoppingList() != null);
		ShoppingList list = Constants.getShoppingList();
		// The first sync stores this item with quantity 1, as the check below expects.
		ShoppingListUtilities.addItemToShoppingList(new OwnItem("Milk", 3), context);
		list.setTitle("Weekend");

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The service starts with the intent the alarm itself would send.
		Intent started = shadowOf(shadowOf(alarm).getNextScheduledAlarm().operation).getSavedIntent();
		ServiceController<ShoppingListService> service = Robolectric.buildService(ShoppingListService.class, started).create();
		int id = list.getShoppingListID(), profile = list.getProfileID();

		// the changed list
		service.startCommand(0, 1);
		// A successful upload clears the dirty flag.
		assertFalse(list.getIsDirty());
		ShoppingList saved = ShoppingListAPI.GetShoppingList(id, profile, context);
		assertEquals("Weekend", saved.getTitle());
		assertEquals("Milkx1", serverItems(saved));

		// a changed item
		ShoppingListItem milk = list.getItems().get(0);
		milk.setQuantity(3);
		// Marked dirty so the next start sends the item.
		milk.setIsDirty(true);
		service.startCommand(0, 2);
		assertFalse(milk.getIsDirty());
		assertEquals("Milkx3", serverItems(ShoppingListAPI.GetShoppingList(id, profile, context)));
		// the service's hash of the synced list is the one the client builds, so a later start keeps it
		assertEquals(list.getMD5(), ShoppingListAPI.GetShoppingListMD5Hash(id, profile, context));

		// nothing changed: the service stops
		service.startCommand(0, 3);
		// With nothing dirty, the service stops itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();

		// the list changes elsewhere; a later start sees the other hash and loads it from the service
		ShoppingListItem jam = new ShoppingListItem(id, new OwnItem("Jam", 5));
		// Saved straight to the backend, so the client's list knows nothing of it.
		ShoppingListAPI.SaveShoppingListItem(jam, profile, context);
		// Cleared so getShoppingList(context) loads the list instead of returning the one held in
		// memory.
		Constants.setShoppingList(null);
		assertEquals("Milkx3 Jamx1", serverItems(Constants.getShoppingList(context)));
	}
}
