/*
 * Reaches GenericSearchDisplay in two ways: through the search button on Recipes, and through the
 * first item of the Options dialog on Manage List, where the current store and shopping list are
 * set first. open() checks that an Intent targets GenericSearchDisplay and builds the screen from
 * it, so each test also checks how its screen was launched. search() types a term, presses Search
 * and returns the adapter once one is bound. The recipe test then follows a suggestion to its
 * results and on to RecipeFull, and the circular-item tests add and remove a list item or hit a
 * search with no results.
 */
package net.miredex.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.adapters.SearchResultAdapter;
import net.miredex.entities.store.StoreUtilities;
import net.miredex.ui.recipe.RecipeFull;
import net.miredex.ui.recipe.Recipes;
import net.miredex.ui.shoppinglist.ManageShoppingList;
import net.miredex.utilities.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** GenericSearchDisplay for recipes (from Recipes) and for circular items (from Manage List's Options). */
@RunWith(RobolectricTestRunner.class)
public class GenericSearchDisplayTest {

	/**
	 * JUnit builds a new instance for each test, so this is read afresh each time after
	 * Robolectric sets up the application.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void recipeSearchShowsSuggestionsWhichRunTheirSearchAndAResultOpensTheRecipe() {
		Recipes recipes = Robolectric.buildActivity(Recipes.class).setup().get();
		recipes.findViewById(R.id.recipes_btn_searchrecipes).performClick();
		Activity search = open(shadowOf(recipes).getNextStartedActivity());
		// The title shows which kind of search the Intent from Recipes selected.
		assertEquals("Find More Recipes", text(search, R.id.genericsearch_tv_title));

		// A misspelt term gives a list of suggestions instead of results.
		ListAdapter suggestions = search(search, "chiken");
		assertEquals("No search results were found for chiken. Did you mean any of the following?", text(search, R.id.genericsearch_tv_message));
		assertEquals(1, suggestions.getCount());
		assertEquals("chicken", ((TextView) suggestions.getView(0, null, null)).getText().toString());

		ListView lv = search.findViewById(R.id.genericsearch_lv_results);
		// Clicking a suggestion runs a search for it. The suggestion adapter is already bound, so
		// the wait ends only when a SearchResultAdapter replaces it.
		lv.performItemClick(null, 0, 0);
		Backend.waitFor(() -> lv.getAdapter() instanceof SearchResultAdapter);
		assertEquals("Results: chicken", text(search, R.id.genericsearch_tv_searchTerm));
		// Once results are shown, the panel with the search box is hidden.
		assertEquals(View.GONE, search.findViewById(R.id.genericsearch_rl_searchControl).getVisibility());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Chicken Pasta Primavera", text(lv.getAdapter().getView(0, null, lv), R.id.recipesearchitem_tv_title));

		// Clicking a result starts RecipeFull with that recipe's ID.
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(RecipeFull.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("RecipeID", 0));
	}

	@Test
	public void anEmptySearchTermRunsNoSearch() {
		// Setting SEARCH_TYPE_STRING to "Recipe" opens recipe mode without going through Recipes.
		Activity search = open(new Intent(context, GenericSearchDisplay.class).putExtra("SEARCH_TYPE_STRING", "Recipe"));
		search.findViewById(R.id.genericsearch_btn_search).performClick();
		// An empty term shows no dialog and binds no adapter, so neither side of a search has
		// started.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(((ListView) search.findViewById(R.id.genericsearch_lv_results)).getAdapter());
	}

	@Test
	public void circularItemSearchFromManageListAddsAndRemovesAnItem() {
		Activity search = openCircularItemSearch(33);
		// Store 33's circular has one cheese item.
		ListAdapter results = search(search, "cheese");
		assertEquals(1, results.getCount());
		ListView lv = search.findViewById(R.id.genericsearch_lv_results);
		View row = results.getView(0, null, lv);
		assertEquals("Cheddar Cheese", text(row, R.id.circularitemdisplay_item_txt_name));
		assertEquals("2 for $4", text(row, R.id.circularitemdisplay_item_txt_price));
		TextView button = row.findViewById(R.id.circularitemdisplay_item_btn_addToList);
		assertEquals("Add To List", button.getText().toString());

		button.performClick();
		// The label is checked only once the list holds the item the click added; the same keys
		// are used by the removal wait.
		Backend.waitFor(() -> Constants.getShoppingList().findItem(20006, 8) != null);
		assertEquals("In List", button.getText().toString());

		button.performClick();
		Backend.waitFor(() -> Constants.getShoppingList().findItem(20006, 8) == null);
		assertEquals("Add To List", button.getText().toString());
	}

	@Test
	public void aSearchWithNoResultsSaysSoAndShowsTheSearchPanelAgain() {
		// Sunscreen is on the Health & Beauty circular of store 31, which store 33 does not carry
		Activity search = openCircularItemSearch(33);
		ListAdapter results = search(search, "sunscreen");
		// A search with no results still binds an adapter, so search() returns instead of waiting
		// on.
		assertEquals(0, results.getCount());
		assertEquals("No search results were found for sunscreen.", text(search, R.id.genericsearch_tv_message));
		// With no results the search panel stays visible and the results header stays hidden.
		assertEquals(View.VISIBLE, search.findViewById(R.id.genericsearch_rl_searchControl).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.genericsearch_rl_searchResultsHeader).getVisibility());
	}

	/** Manage List (current store and list set), Options, "Search Circular Items". */
	private Activity openCircularItemSearch(int storeID) {
		// The store and the shopping list are both set before ManageShoppingList is built.
		Constants.setCurrentStore(StoreUtilities.getStore(storeID, context));
		Constants.getShoppingList(context);
		ManageShoppingList manage = Robolectric.buildActivity(ManageShoppingList.class).setup().get();
		manage.findViewById(R.id.header_btn_managelist).performClick();
		// The header button opens an AlertDialog whose first entry is the circular-item search.
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Search Circular Items", options.getListView().getAdapter().getItem(0).toString());
		shadowOf(options).clickOnItem(0);
		// Clicking that entry starts GenericSearchDisplay from Manage List.
		Activity search = open(shadowOf(manage).getNextStartedActivity());
		assertEquals("Find Circular Items", text(search, R.id.genericsearch_tv_title));
		return search;
	}

	private static Activity open(Intent intent) {
		assertEquals(GenericSearchDisplay.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GenericSearchDisplay.class, intent).setup().get();
	}

	/** Types the term, presses Search and waits for the list to be bound. */
	private static ListAdapter search(Activity search, String term) {
		ListView lv = search.findViewById(R.id.genericsearch_lv_results);
		((EditText) search.findViewById(R.id.genericsearch_txt_search)).setText(term);
		search.findViewById(R.id.genericsearch_btn_search).performClick();
		// This wait works only while the list has no adapter yet; a second search on the same
		// screen would return the previous adapter at once.
		Backend.waitFor(() -> lv.getAdapter() != null);
		return lv.getAdapter();
	}

	/**
	 * Two overloads, one reading from an Activity and one from a row View, since both are searched
	 * by ID.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
