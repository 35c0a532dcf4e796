/*
 * Exercises the featured recipe on Recipes and the expandable recipe view in RecipeFull, including
 * the ingredient button that puts an item on the shopping list and takes it off again.
 * Backend.start() runs before each test. openRecipe builds RecipeFull with a RecipeID extra and
 * waits for its adapter. layout gives the list a fixed size so that expanded rows exist as
 * children. One test holds the featured fetch on a side thread so that the tap comes first,
 * another caches recipe 1 and then removes the network, and the last builds a Recipe from JSON to
 * check nutrient order.
 */
package net.miredex.ui.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.entities.recipe.Recipe;
import net.miredex.utilities.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Recipes (featured recipe) and RecipeFull (sections, ingredients to the list) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void featuredRecipeShowsAndViewRecipeOpensIt() {
		Recipes recipes = Robolectric.buildActivity(Recipes.class).setup().get();
		TextView title = recipes.findViewById(R.id.recipepreview_tv_line1);
		ImageView image = recipes.findViewById(R.id.recipepreview_img_recipe);
		// Title and image arrive asynchronously, so the wait needs both before anything is
		// checked.
		Backend.waitFor(() -> title.length() > 0 && image.getDrawable() != null);
		assertEquals("Chicken Pasta Primavera", title.getText().toString());

		recipes.findViewById(R.id.recipepreview_btn_viewrecipe).performClick();
		// The recipe is already loaded here, so the click starts RecipeFull at once without a
		// wait.
		Intent next = shadowOf(recipes).getNextStartedActivity();
		assertEquals(RecipeFull.class.getName(), next.getComponent().getClassName());
		// RecipeID 1 is the ID of the featured recipe whose title was just checked.
		assertEquals(1, next.getIntExtra("RecipeID", 0));
	}

	@Test
	public void aTapBeforeTheFeaturedRecipeFetchRunsWaitsForIt() {
		// the fetch is held until the tap waits for it (the main thread sleeps in the wait)
		List<Runnable> held = new ArrayList<>();
		// Every AsyncTask goes into the held list instead of running, so the featured fetch cannot
		// finish until the side thread runs it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Recipes recipes = Robolectric.buildActivity(Recipes.class).setup().get();
		// Captured so that the side thread can watch the state of the main thread.
		Thread main = Thread.currentThread();
		Thread fetch = new Thread(() -> {
			try {
				// A thread that is in Thread.sleep or a timed wait reports TIMED_WAITING, so the
				// loop releases the fetch only once the click's wait has begun on the main thread.
				while (main.getState() != Thread.State.TIMED_WAITING) {
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				// An interrupt ends the side thread without running the held tasks.
				return;
			}
			// The held tasks run on this side thread while the main thread is still inside the
			// click.
			held.forEach(Runnable::run);
		});
		fetch.start();
		try {
			recipes.findViewById(R.id.recipepreview_btn_viewrecipe).performClick();
		} finally {
			// Interrupting in finally stops a side thread that is still polling if the click
			// returned without waiting or threw.
			fetch.interrupt();
		}
		// The started Intent carries RecipeID 1, which shows the tap waited for the fetch instead
		// of acting with no recipe.
		assertEquals(1, shadowOf(recipes).getNextStartedActivity().getIntExtra("RecipeID", 0));
	}

	@Test
	public void recipeFullShowsTheRecipeAndItsIngredientButtonAddsThenRemoves() {
		ExpandableListView lv = openRecipe(1);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		// The assertions below use the groups as: 0 the title header, 1 Ingredients, 2 instruction
		// steps (child 1 is the second step) and 3 nutrition.
		assertEquals(4, adapter.getGroupCount());
		assertEquals("Chicken Pasta Primavera", text(adapter.getGroupView(0, false, null, lv), R.id.recipefull_tv_title));
		assertEquals("Prep Time: 35 minutes", text(adapter.getGroupView(0, false, null, lv), R.id.recipefull_tv_line2));
		assertEquals("Ingredients", ((TextView) adapter.getGroupView(1, false, null, lv)).getText().toString());
		assertEquals("Brown the chicken in a large skillet over medium-high heat, 6 to 8 minutes.",
				text(adapter.getChildView(2, 1, false, null, lv), R.id.recipe_tv_instruction));
		View nutrition = adapter.getChildView(3, 0, true, null, lv);
		assertEquals("Number of Servings: 4 servings", text(nutrition, R.id.recipe_nutrients_tv_numservings));
		// The nutrition child holds a ListView of its own, and row 0 of that list is Calories.
		View calories = ((ListView) nutrition.findViewById(R.id.recipe_nutrients_lv_nutrients)).getAdapter().getView(0, null, null);
		assertEquals("Calories 480 kcal", text(calories, R.id.recipe_nutrient_item_tv_nutrient));
		assertEquals("24 %", text(calories, R.id.recipe_nutrient_item_tv_percent));

		// the ingredient rows as the expanded list shows them
		lv.expandGroup(1);
		// expandGroup only marks the group as expanded; without measure and layout the list
		// creates no child views and getChildAt would return null.
		layout(lv);
		View row = lv.getChildAt(3);
		assertEquals("1 lb chicken breast, cubed", text(row, R.id.recipe_tv_ingredient));
		TextView button = row.findViewById(R.id.recipe_btn_ingredient);
		assertEquals("Add To List", button.getText().toString());

		button.performClick();
		// The label is checked only after the list holds the item the click added, looked up by
		// the same keys the removal wait uses.
		Backend.waitFor(() -> Constants.getShoppingList().findItem(302, 5) != null);
		assertEquals("In List", button.getText().toString());
		assertEquals("Chicken breast", Constants.getShoppingList().findItem(302, 5).getDescription());

		button.performClick();
		// The second click on the same button removes the item, and the label goes back to Add To
		// List.
		Backend.waitFor(() -> Constants.getShoppingList().findItem(302, 5) == null);
		assertEquals("Add To List", button.getText().toString());
	}

	@Test
	public void aReusedNutrientRowShowsNoPercentForZeroPercent() {
		// recipe 2 lists Calories (5 %) then Total Fat (0 %)
		ExpandableListView lv = openRecipe(2);
		View nutrition = lv.getExpandableListAdapter().getChildView(3, 0, true, null, lv);
		ListAdapter nutrients = ((ListView) nutrition.findViewById(R.id.recipe_nutrients_lv_nutrients)).getAdapter();
		// The next call passes this row back as convertView, so the adapter must overwrite the "5
		// %" that row 0 left behind.
		View row = nutrients.getView(0, null, null);
		assertEquals("5 %", text(row, R.id.recipe_nutrient_item_tv_percent));
		row = nutrients.getView(1, row, null);
		assertEquals("Total Fat 0 g", text(row, R.id.recipe_nutrient_item_tv_nutrient));
		// For a zero percent the adapter writes an empty string instead of "0 %".
		assertEquals("", text(row, R.id.recipe_nutrient_item_tv_percent));
	}

	@Test
	public void offlineWithNoListTheIngredientRowsStillShowTheirText() {
		// recipe 1 is in the cache from an earlier load; offline no list loads
		Context app = RuntimeEnvironment.getApplication();
		// Loading recipe 1 while still online fills the cache that RecipeFull reads once the
		// network is gone.
		new Recipe(1, app);
		// With no active network info, the app sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, RecipeFull.class).putExtra("RecipeID", 1);
		ExpandableListView lv = Robolectric.buildActivity(RecipeFull.class, intent).setup().get().findViewById(R.id.recipefull_lv_recipe);
		Backend.waitFor(() -> lv.getExpandableListAdapter() != null);
		lv.expandGroup(1);
		layout(lv);
		View row = lv.getChildAt(3);
		assertEquals("1 lb chicken breast, cubed", text(row, R.id.recipe_tv_ingredient));
		// With no shopping list the ingredient button is disabled, while the ingredient text is
		// still shown.
		assertFalse(row.findViewById(R.id.recipe_btn_ingredient).isEnabled());
	}

	@Test
	public void aNutrientWithoutADescriptionSortsAfterTheDescribedOnes() throws Exception {
		// two nutrients outside the display order, the first sent without its description
		Recipe recipe = new Recipe(new JSONObject("{\"RecipeID\":3,\"Nutrients\":[{\"NutrientDefinitionID\":421},"
				+ "{\"NutrientDefinitionID\":417,\"ProductNutrientID\":9,\"Description\":\"Folate\"}]}"));
		// Both nutrients are kept, including the one sent without a description.
		assertEquals(2, recipe.getNutrients().length);
		assertEquals("Folate", recipe.getNutrients()[0].getDescription());
		// The nutrient with no description comes second, after the described one, whatever order
		// the JSON gave.
		assertEquals(421, recipe.getNutrients()[1].getNutrientDefinitionID());
	}

	/** Opens RecipeFull as Recipes and the search do, and waits until the recipe and the list are bound. */
	private static ExpandableListView openRecipe(int recipeID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeFull.class).putExtra("RecipeID", recipeID);
		RecipeFull full = Robolectric.buildActivity(RecipeFull.class, intent).setup().get();
		ExpandableListView lv = full.findViewById(R.id.recipefull_lv_recipe);
		Backend.waitFor(() -> lv.getExpandableListAdapter() != null);
		// The ingredient buttons act on the current shopping list, so the helper also checks that
		// one is loaded.
		assertNotNull(Constants.getShoppingList());
		return lv;
	}

	static void layout(View v) {
		// The exact 480 by 4000 size is tall enough for every row of an expanded group to be laid
		// out and to become a child view.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 4000);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
