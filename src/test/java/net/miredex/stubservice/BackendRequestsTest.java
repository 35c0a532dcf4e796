package net.miredex.stubservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.List;

import net.miredex.Backend;
import net.miredex.entities.Brand;
import net.miredex.entities.ChainStates;
import net.miredex.entities.DietaryPreferences;
import net.miredex.entities.Profile;
import net.miredex.entities.alert.AlertUtilities;
import net.miredex.entities.alert.ConsumerAlert;
import net.miredex.entities.alert.ConsumerAlerts;
import net.miredex.entities.circular.CircularItem;
import net.miredex.entities.circular.CircularItemsPaged;
import net.miredex.entities.circular.StoreCircularBrands;
import net.miredex.entities.circular.StoreCircularSummary;
import net.miredex.entities.recipe.Recipe;
import net.miredex.entities.search.GenericSearch;
import net.miredex.entities.search.GenericSearchHandler;
import net.miredex.entities.search.SearchAsync;
import net.miredex.entities.search.SearchType;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListAPI;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.entities.store.Store;
import net.miredex.entities.store.StoreLocation;
import net.miredex.entities.store.StoresByLocation;
import net.miredex.staticcontent.StaticContent;
import net.miredex.staticcontent.StaticContents;
import net.miredex.staticcontent.StaticPageType;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.NetworkException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own request classes against the backend stand-in: one request per area and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestsTest {

	private Context context;

	@Before
	public void setUp() {
		Backend.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void storesComeNearestFirstToTheZipSentAndOneStoreByItsId() throws Exception {
		StoresByLocation near = new StoresByLocation("53202");
		near.populate(context);
		List<StoreLocation> found = near.getLocations();
		assertEquals(4, found.size());
		assertEquals(33, found.get(0).StoreID);
		assertEquals(0.0, found.get(0).getDistance(), 0.05);
		assertEquals(31, found.get(1).StoreID);
		assertEquals(71.4, found.get(1).getDistance(), 0.05);
		assertTrue(found.get(2).getDistance() <= found.get(3).getDistance());

		StoresByLocation unknown = new StoresByLocation("99999");
		unknown.populate(context);
		assertTrue(unknown.getLocations().isEmpty());

		Store west = new Store(32).populate(context);
		assertEquals("Grocery Circulars West", west.StoreName);
		assertEquals(-89.501, west.Longitude, 1e-6);
	}

	@Test
	public void anUnknownIdIsANotFoundReplyThatReachesNetworkException() {
		try {
			Network.getData(new Store(99), context);
			fail();
		} catch (NetworkException ex) {
			assertEquals(404, ex.getStatusCode());
			assertEquals("Store 99 was not found.", ex.getData());
		}
	}

	@Test
	public void circularItemsArePagedAndFilteredWithinTheStoresCircular() throws Exception {
		CircularItemsPaged last = new CircularItemsPaged(new StoreCircularSummary(31), 10, 10);
		last.populate(context);
		assertEquals(3, last.getCircularItems().length);
		assertTrue(last.getIsLast());
		assertEquals("Vitamin C Tablets", last.getCircularItems()[0].getName());

		CircularItemsPaged dairy = new CircularItemsPaged(new StoreCircularSummary(31), null, null);
		dairy.setCategoryID(3);
		dairy.populate(context);
		assertEquals(2, dairy.getCircularItems().length);
		assertEquals("Cheddar Cheese", dairy.getCircularItems()[1].getName());

		// store 33 carries the Weekly Ad only, so the health and beauty brands are not among its brands
		Brand[] brands = new StoreCircularBrands(new StoreCircularSummary(33)).populate(context).getBrands();
		assertEquals(5, brands.length);
		assertEquals("Golden Mill", brands[0].getBrandName());
	}

	@Test
	public void searchFindsTheRecipeWithTheTermWhichOpensByItsIdAndAMisspellingGetsASuggestion() {
		GenericSearch found = search(SearchType.Recipe, "peas");
		assertEquals(1, found.SearchResults.length);
		Recipe recipe = new Recipe(found.SearchResults[0].ItemID, context);
		assertEquals("Chicken Pasta Primavera", recipe.getTitle());
		assertEquals("1 cup frozen peas", recipe.getIngredients()[2].getStandardText());
		assertEquals(3, recipe.getInstructions().length);

		GenericSearch misspelt = search(SearchType.CircularItem, "chese");
		assertEquals(0, misspelt.SearchResults.length);
		assertEquals("cheese", misspelt.SearchSuggestions[0].getWord());
	}

	@Test
	public void promotionsAreTheChainsAndTheCurrentStoresInSortOrderBesideStatesAndDiets() throws Exception {
		assertEquals(1, new StaticContents(StaticPageType.MobilePromotion).populate(context).getItems().length);
		Constants.setCurrentStore(new Store(31));
		StaticContent[] promotions = new StaticContents(StaticPageType.MobilePromotion).populate(context).getItems();
		assertEquals("East Store Exclusive", promotions[0].getTitle());
		assertEquals("Mobile Deals", promotions[1].getTitle());

		ChainStates states = new ChainStates().populate(context);
		assertEquals("Wisconsin", states.getState(states.getIndex("WI")).FullName);
		DietaryPreferences diets = new DietaryPreferences().populate(context);
		assertEquals("Under 400 per serving", diets.getDietaryPreferenceLevels(6).get(1).Description);
	}

	@Test
	public void aCreatedListGetsItsItemBackWithItsCategoryAndTheClientsFingerprint() throws Exception {
		int profileID = new Profile().getAnonymousProfile(context).ProfileID;
		ShoppingList list = ShoppingListAPI.CreateShoppingList(profileID, "Trip", context);
		ShoppingListItem milk = new ShoppingListItem(list.ShoppingListID,
				new CircularItem(new JSONObject("{\"CircularItemID\":20005,\"Name\":\"Whole Milk\",\"CategoryID\":3,\"Quantity\":2}")));
		assertTrue(ShoppingListAPI.SaveShoppingListItem(milk, profileID, context));

		ShoppingList saved = ShoppingListAPI.GetShoppingList(list.ShoppingListID, profileID, context);
		assertEquals("Trip", saved.Title);
		assertEquals(2, saved.Items.get(0).getQuantity());
		assertTrue(saved.Items.get(0).getImageUrl().endsWith("/images/item-20005.png"));
		assertEquals("Dairy", saved.Categories.get(0).getName());
		assertEquals(saved.getMD5(), ShoppingListAPI.GetShoppingListMD5Hash(list.ShoppingListID, profileID, context));

		assertTrue(ShoppingListAPI.DeleteShoppingList(saved, context));
		assertNull(ShoppingListAPI.GetShoppingList(list.ShoppingListID, profileID, context));
	}

	@Test
	public void signInGivesTheAccountAndItsPasswordCanBeRecoveredButAWrongPasswordIsRefused() {
		Profile account = new Profile().getProfile("shopper1", "secret123", context);
		assertEquals(1, account.ProfileID);
		assertEquals("Pat", account.FirstName);
		assertNotEquals(Constants.DefaultKey, account.ConsumerGuid);
		assertEquals("Your password has been sent to shopper1@example.com.", account.recoverPassword("shopper1", context));

		Profile stranger = new Profile();
		assertNull(stranger.getProfile("shopper1", "wrong", context));
		assertEquals("The user name or password is incorrect.", stranger.getMessage());
	}

	@Test
	public void aNewAccountIsSavedAndATakenUserNameIsRefusedWithItsStatus() {
		Profile profile = new Profile().getAnonymousProfile(context);
		profile.UserName = "saver" + profile.ProfileID;
		profile.Password = "pass1";
		profile.FirstName = "Lee";
		assertEquals(profile.UserName, profile.saveProfile(context).UserName);
		assertEquals("Lee", new Profile().getProfile(profile.UserName, "pass1", context).FirstName);

		Profile other = new Profile().getAnonymousProfile(context);
		other.UserName = "shopper1";
		other.Password = "pass2";
		other.saveProfile(context);
		assertEquals(400, other.getStatusCode());
		assertEquals("The user name shopper1 is already taken.", other.getMessage());
	}

	@Test
	public void anAlertListsItsSharedListsUntilItIsMarkedRead() throws Exception {
		Profile shopper = new Profile();
		shopper.ProfileID = 1;
		Constants.setProfile(shopper, null);
		ConsumerAlert alert = new ConsumerAlerts().populate(context).Alerts.get(0);
		List<ShoppingList> lists = AlertUtilities.getShoppingListAlertData(1, alert, context);
		assertEquals("Weekly groceries", lists.get(0).Title);
		assertEquals(3, lists.get(0).Items.size());
		assertEquals("Party supplies", lists.get(1).Title);
		try {
			assertTrue(AlertUtilities.UpdateConsumerAlertStatus(alert.ConsumerAlertID, 2));
			assertNull(new ConsumerAlerts().populate(context).Alerts);
		} finally {
			// the stand-in is shared by the whole suite
			AlertUtilities.UpdateConsumerAlertStatus(alert.ConsumerAlertID, 1);
		}
	}

	private GenericSearch search(final SearchType type, final String term) {
		final GenericSearch[] result = new GenericSearch[1];
		new SearchAsync(new GenericSearchHandler() {
			public void setResults(GenericSearch results) { result[0] = results; }
			public int getSearchTypeId() { return type.getTypeID(); }
			public Context getContext() { return context; }
			public void onSuccess(String response) { }
			public void onFail(String response) { }
			public String getSearchTerm() { return term; }
		}).run();
		return result[0];
	}
}
