/*
 * Runs the recipes landing screen: it shows today's featured recipe title and image, opens recipe
 * search from a button, and opens RecipeFull for the featured recipe when its card or view button
 * is tapped. The featured recipe is fetched by the GetFeaturedRecipe AsyncTask on every resume,
 * and the isGettingFeaturedRecipe flag, shared between that task's background thread and the UI
 * thread, tells onClick whether the fetch is still running. The search button starts
 * GenericSearchDisplay with the Recipe search type passed as its HANDLE extra.
 */
package net.miredex.ui.recipe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.recipe.FeaturedRecipe;
import net.miredex.entities.search.SearchType;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.search.GenericSearchDisplay;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;

public class Recipes extends GSN_Activity implements View.OnClickListener {
	
	private TextView tv_recipe, tv_title;
	private ImageView img_recipe;
	private FeaturedRecipe featuredRecipe;
	private Button btn_viewRecipe, btn_search;
	private View v_featuredrecipe;
	private ImageUpdaterAsyncTask imageUpdater;
	private ProgressDialog progressDialog;
	/**
	 * Set true in onResume and cleared on the background thread when the fetch ends, whether or
	 * not it succeeded.
	 */
	private Boolean isGettingFeaturedRecipe = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.recipes);

		setSubHeaderText("Recipes");
		Constants.putDebug("View","recipe.Recipes");

		loadControls();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The featured recipe is fetched again on every resume. The flag is set here, before the
		// fetch is queued, so that a tap before it starts waits for it too.
		isGettingFeaturedRecipe = true;
		new GetFeaturedRecipe().execute();
	}
	
	private void loadControls(){
		tv_recipe = (TextView) findViewById(R.id.recipepreview_tv_line1);
		tv_title = (TextView) findViewById(R.id.recipepreview_tv_title);
		img_recipe = (ImageView) findViewById(R.id.recipepreview_img_recipe);
		v_featuredrecipe = findViewById(R.id.recipes_featuredrecipe);
		btn_viewRecipe = (Button) findViewById(R.id.recipepreview_btn_viewrecipe);
		btn_search = (Button) findViewById(R.id.recipes_btn_searchrecipes);

		tv_title.setText("Today's Recipe:");
		// The view-recipe button is optional in the layout; the featured card itself always
		// receives the same click handler.
		if (btn_viewRecipe != null)
			btn_viewRecipe.setOnClickListener(this);
		v_featuredrecipe.setOnClickListener(this);
		// Making the card focusable lets it take focus as well as clicks.
		v_featuredrecipe.setFocusableInTouchMode(true);
		v_featuredrecipe.setFocusable(true);
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), GenericSearchDisplay.class);
				intent.putExtra(GenericSearchDisplay.HANDLE, SearchType.Recipe.toString());
				startActivity(intent);	
			}
		});
	}

	private class GetFeaturedRecipe extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// The flag, set in onResume, is cleared on the background thread; onClick reads it to
			// wait for the fetch (it waits on the UI thread, so onPostExecute cannot run until it
			// stops).
			Utilities.LogMessage("Begin GetFeaturedRecipe.doInBackground");
			try {
				// If construction throws, the exception is only logged and featuredRecipe keeps
				// its earlier value, which is null on the first resume.
				featuredRecipe = new FeaturedRecipe(getApplicationContext());
			} catch(Exception ex){
				Utilities.LogMessage(ex);
			}
		    Utilities.LogMessage("End GetFeaturedRecipe.doInBackground");
		    // Cleared after the fetch in both the success and failure paths, so a waiting onClick
		    // can go on.
		    isGettingFeaturedRecipe = false;
			return null;
		}

		protected void onPostExecute(Void param) {
			Utilities.LogMessage("Begin GetFeaturedRecipe.onPostExecute");
			try {
				bindFeaturedRecipe();
			} catch(Exception ex){
				Utilities.LogMessage(ex);
			}
		    Utilities.LogMessage("End GetFeaturedRecipe.onPostExecute");
		}
		
	}

	private void bindFeaturedRecipe(){
		// With no featured recipe, nothing on screen is changed.
		if (featuredRecipe != null){
			setTitle(featuredRecipe.RecipeTitle);
			setImage(featuredRecipe.RecipeImageURL);
		}
	}
	
	private void setTitle(String value){
		if (tv_recipe != null)
			tv_recipe.setText(value);
	}
	
	private void setImage(String imageUrl){
		// A new image task is made for each bind; the field keeps only the most recent one.
		imageUpdater = new ImageUpdaterAsyncTask(imageUrl, img_recipe, getApplicationContext());
		imageUpdater.setMaxWidth(250);
		imageUpdater.execute(new Context[]{getApplicationContext()});
	}

	@Override
	public void onClick(View v) {
		// The progress dialog appears only when a tap arrives while the fetch is still running.
		if(isGettingFeaturedRecipe) { progressDialog = ProgressDialog.show(this, "", "Loading, Please wait ...", true); }
		Thread t = null;
		// Repeats while the background fetch is running, starting a fresh thread from
		// Utilities.getDataLoadingWaitThread on each pass.
		while(isGettingFeaturedRecipe) { 
			t = Utilities.getDataLoadingWaitThread();
			t.start();
		}
		if (progressDialog != null) { progressDialog.cancel(); }
		// RecipeFull reads this ID from its "RecipeID" extra and finishes for any value below 1.
		Intent intent = new Intent(v.getContext(), RecipeFull.class);
		// featuredRecipe is read without a null check: the wait above lets the fetch complete.
		intent.putExtra("RecipeID", featuredRecipe.RecipeID);
		startActivity(intent);
	}

}
