/*
 * Lists saved shopping lists, one title per row, and highlights the row whose list ID matches the
 * shopping list returned by Constants.getShoppingList when the adapter is built. A row click
 * passes the clicked view to onItemClick; that view's tag is a ViewHolder whose list field names
 * the list picked.
 */
package net.miredex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.shoppinglist.SavedShoppingLists;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class SavedListsAdapter extends BaseAdapter {
	private final LayoutInflater layoutInflater;
	private final int currentListBackground;
	private final int defaultBackgroundColor;
	private final Context context;
	private final SavedShoppingLists SavedLists;
	private ShoppingList currentList;
	public View.OnClickListener onItemClick;
	
	public SavedListsAdapter(Context c, SavedShoppingLists lists) {
		super();
		SavedLists = lists;
		context = c;
		layoutInflater = LayoutInflater.from(context);
		// Captured once, so the highlight does not follow later changes to the current list unless
		// a new adapter is built.
		currentList = Constants.getShoppingList();
		
		defaultBackgroundColor = context.getResources().getColor(R.color.main_background);
		currentListBackground = context.getResources().getColor(R.color.primary);
	}

	@Override
	public int getCount() {
		// Zero when there is no SavedShoppingLists or it has no list collection.
		if (SavedLists != null && SavedLists.getLists() != null)
			return SavedLists.getLists().size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return SavedLists.getLists().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if the lists are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		final ShoppingList list = SavedLists.getLists().get(position);
		
		try {
			if (row == null) {
				row = layoutInflater.inflate(R.layout.savedlists_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) row.findViewById(R.id.savedlists_item_txt_listname);
				
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			
			// Rebound on every call, so a recycled row's tag always points at the list now shown.
			holder.list = list;
			holder.name.setText(list.getTitle());
			row.setTag(holder);
			
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(onItemClick != null) onItemClick.onClick(v);
				}
			});
			
			// The background is reset on every bind so a recycled row does not keep an old
			// highlight; with no current list no row is highlighted.
			boolean isCurrentList = currentList != null && list.getShoppingListID().equals(currentList.getShoppingListID());
			row.setBackgroundColor(isCurrentList ? currentListBackground : defaultBackgroundColor);
		} catch (Exception ex) {
			Utilities.LogMessage(ex);
		}

		return row;
	}

	public static class ViewHolder {
		public ShoppingList list;
        TextView name;       
    }

}
