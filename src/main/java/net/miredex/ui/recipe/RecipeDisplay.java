/*
 * Provides the header at the top of the full recipe screen as a group view showing the title, a
 * prep time line, the description and the recipe's first image, with no child rows. The header is
 * inflated once on the first getGroupView call and cached, so later calls return that same view
 * whatever position or convertView they pass. The image is fetched in the background by
 * ImageUpdaterAsyncTask into the header's ImageView, capped at a width of 250.
 */
package net.miredex.ui.recipe;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.recipe.Image;
import net.miredex.entities.recipe.Recipe;
import net.miredex.ui.common.IDisplayViewElement;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;

public class RecipeDisplay implements IDisplayViewElement {
	
	private static int RESOURCE_ID = R.layout.recipefull_preview; public int getResourceId(){ return RESOURCE_ID; }
	
	/**
	 * Holds the header after its first build; its non-null state is what stops the header from
	 * being inflated and its image fetched again.
	 */
	private View groupView;
	private Recipe recipe;
	private final Context context;
	
	public RecipeDisplay(Recipe recipe, Handler handler, Context context){
		this.recipe = recipe;
		this.context = context;
	}
	
	/**
	 * No name and zero children: this element only contributes its group view.
	 */
	public String getName(){ return null; }
	
	public boolean isChildSelectable(){ return false; }

	public int getItemCount(){ return 0; }
	
	public Object getItem(int location){ return null; }
	
	public int getItemID(int location){ return 0; }
	
	public View getView(int index, View convertView, ViewGroup parent, final LayoutInflater layoutInflater) {
		return null;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, LayoutInflater layoutInflater) {
		if (this.groupView == null){
			this.groupView = layoutInflater.inflate(RESOURCE_ID, null);
			TextView tv_recipe = (TextView) this.groupView.findViewById(R.id.recipefull_tv_title);
			TextView tv_line2 = (TextView) this.groupView.findViewById(R.id.recipefull_tv_line2);
			TextView tv_linebottom = (TextView) this.groupView.findViewById(R.id.recipefull_tv_linebottom);
			ImageView img_recipe = (ImageView) this.groupView.findViewById(R.id.recipefull_img_recipe);
			
			Utilities.setValue(tv_recipe, this.recipe.Title);
			// With a TotalTime of 0 or less the line keeps whatever the layout sets for it.
			if (this.recipe.TotalTime > 0){
				// For example, a TotalTime of 45 gives "Prep Time: 45 minutes".
				String time = String.format("Prep Time: %s minutes", this.recipe.TotalTime);
				Utilities.setValue(tv_line2, time);
			}
			Utilities.setValue(tv_linebottom, recipe.Description);
			// Only the image at index 0 is shown.
			Image image = Utilities.getItemAtIndex(recipe.Images, 0);
			// When there is no first image the view is made INVISIBLE, so it still keeps its space
			// in the header.
			if (image != null){
				String imageURL = image.getRecipeImageURL();
				ImageUpdaterAsyncTask imageUpdater = new ImageUpdaterAsyncTask(imageURL, img_recipe, context);
				imageUpdater.setMaxWidth(250);
				imageUpdater.execute(context);
			} else
				img_recipe.setVisibility(View.INVISIBLE);
		}
		return groupView;
	}
	
	public void setGroupView(View groupView){}

}
