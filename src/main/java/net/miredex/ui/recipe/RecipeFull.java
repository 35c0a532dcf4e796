/*
 * Shows a full recipe identified by the "RecipeID" intent extra in an ExpandableListView. The
 * recipe is loaded on a worker thread started in onCreate and the shopping list on another started
 * in every onResume; each posts back to the UI thread through the handler, and bindRecipe builds
 * the screen only once the recipe is non-null and the shopping list has finished loading, so
 * whichever load completes second does the binding. The sections are a header and, where data
 * exists, ingredients, instructions and nutrition, wrapped in a DisplayViewElementAdapter.
 * Ingredient button taps come back to onClick, which adds the ingredient to the shopping list or
 * removes it.
 */
package net.miredex.ui.recipe;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.DisplayViewElementAdapter;
import net.miredex.entities.recipe.Ingredient;
import net.miredex.entities.recipe.Recipe;
import net.miredex.entities.shoppinglist.IShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.common.IDisplayViewElement;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class RecipeFull extends GSN_Activity implements View.OnClickListener {
	
	private int recipeID;
	private Recipe recipe;
	private ShoppingList shoppingList;
	/**
	 * Kept apart from shoppingList because loading is marked done even when the list it produced
	 * is null, and bindRecipe waits on this flag alone.
	 */
	private boolean shoppingListLoaded = false;
	private ProgressDialog progressDialog;

	// Main view
	private ExpandableListView lv_recipe;
	private IngredientsDisplay ingredients;

	/**
	 * Created with the activity on the main thread, so runnables posted from the worker threads
	 * run on the UI thread where views may be changed.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipefull);

		try {
			Constants.putDebug("View","recipe.RecipeFull");
	    	lv_recipe = (ExpandableListView) findViewById(R.id.recipefull_lv_recipe);
			// A missing extra gives 0, and any ID below 1 makes the activity finish.
			recipeID = getIntent().getIntExtra("RecipeID", 0);
			setSubHeaderText("Recipes");
			if (recipeID < 1)
				finish();
			loadViews();
			new Thread(getRecipe).start();
		} catch (Exception ex){
			Utilities.LogMessage(ex);
			getAlertDialog().show();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The list is fetched again on each resume, so every return to the screen rebinds the rows
		// against the current list.
		new Thread(getShoppingList).start();
	}
	
	private void loadViews(){
		progressDialog = ProgressDialog.show(this, "", "Fetching recipe, Please wait ...", true);
	}
	
	private Runnable getRecipe = new Runnable(){
		public void run(){
			getRecipe();
		}
	};
	
	private void getRecipe(){
		// Building the Recipe happens on the worker thread, keeping that work off the UI thread.
		recipe = new Recipe(recipeID, getApplicationContext());
		if (recipe == null){
			AlertDialog d = getAlertDialog(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					new Thread(getRecipe).start();
				}
	    	});
			d.show();
		} else {
			handler.post(onRecipeLoaded);
		}
	}
	
	private Runnable getShoppingList = new Runnable(){
		public void run(){
			getShoppingList();
		}
	};
	
	private void getShoppingList(){
		this.shoppingList = Constants.getShoppingList(getApplicationContext());
		this.shoppingListLoaded = true;
		// Posted even when the list is null; the rows then appear disabled.
		handler.post(onShoppingListLoaded);
	}
	
	private Runnable onRecipeLoaded = new Runnable(){
		public void run(){
			bindRecipe();
		}
	};

	private Runnable onShoppingListLoaded = new Runnable(){
		public void run(){
			bindRecipe();
		}
	};
	
	private void bindRecipe(){
		// For example, if the recipe arrives first this call does nothing, and the later
		// shopping-list post performs the bind.
		if (recipe != null && shoppingListLoaded){
			try {
				ArrayList<IDisplayViewElement> elements = new ArrayList<IDisplayViewElement>();
				
				// The header always comes first, followed by ingredients, instructions and
				// nutrition, each only when the recipe has data for it.
				elements.add(new RecipeDisplay(recipe, handler, this));
			    if (Utilities.hasData(recipe.Ingredients)){
			    	ingredients = new IngredientsDisplay(recipe, shoppingList, getApplicationContext());
			    	// Routes each ingredient button tap to this activity's onClick after the row
			    	// has updated its own look.
			    	ingredients.onItemClicked = this;
			    	elements.add(ingredients);
			    }
				if (Utilities.hasData(recipe.Instructions))
			    	elements.add(new InstructionDisplay(recipe));
			    if (Utilities.hasData(recipe.Nutrients))
				   	elements.add(new NutrientsDisplay(recipe));

			    
			    DisplayViewElementAdapter adapter = new DisplayViewElementAdapter(elements, getBaseContext());
			    // A null indicator removes the expand and collapse arrow from the groups.
			    lv_recipe.setGroupIndicator(null);
				lv_recipe.setAdapter(adapter);

				if (progressDialog != null)
					progressDialog.cancel();
			} catch(Exception ex){
				Utilities.LogMessage(ex);
				// On a binding failure the dialog's action refetches the recipe on a new thread.
				AlertDialog d = getAlertDialog(new View.OnClickListener(){
	    			@Override
					public void onClick(View v) {
	    				new Thread(getRecipe).start();
	    			}
	    	    });
	    		d.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// IngredientsDisplay sets each button's tag to its Ingredient.
		Ingredient ingredient = (Ingredient) v.getTag();
		if (shoppingList != null){
			// This mirrors the check the row made just before: an ingredient not yet in the list
			// is added, one already in it is removed by a RemoveShoppingListItem task.
			if (shoppingList.findItem(ingredient) == null)
				addUpdateShoppingListItem(ingredient);
			else				
				new RemoveShoppingListItem().execute(new IShoppingListItem[]{ingredient});
		}
	}

}
