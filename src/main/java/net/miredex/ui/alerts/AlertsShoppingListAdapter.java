/*
 * Acts as one group in the alerts expandable list. It wraps a source ShoppingList, gives its title
 * and items to the list adapter, and builds one row per item. Each row has a button whose label
 * and row background show whether the item is already in the current shopping list. Clicks go to
 * onButtonClick, which the owner sets before rows are built; each button carries its item as the
 * tag.
 */
package net.miredex.ui.alerts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.ui.common.IDisplayViewElement;

public class AlertsShoppingListAdapter implements IDisplayViewElement {

   private final ShoppingList dataShoppingList;
   /**
    * The list used for the in-list check. When it is null, every button is disabled and every row
    * shows as not in the list.
    */
   private final ShoppingList currentShoppingList;
   private final int inListBackground;
   private final int defaultBackgroundColor;
   
   public View.OnClickListener onButtonClick;

   private final String name;

   private static int RESOURCE_ID = R.layout.recipe_ingredient;

   public AlertsShoppingListAdapter(Context context, ShoppingList sourceList, ShoppingList currentList) {

      name = sourceList.Title;
      dataShoppingList = sourceList;
      currentShoppingList = currentList;
      defaultBackgroundColor = context.getResources().getColor(R.color.main_background);
      inListBackground = context.getResources().getColor(R.color.primary);
   }

   public int getItemCount() {
      return dataShoppingList.Items.size();
   }

   public ShoppingListItem getItem(int position) {
      return dataShoppingList.Items.get(position);
   }

   public int getItemID(int position) {
      return (int) dataShoppingList.Items.get(position).getItemID();
   }

   public String getName() {
      return this.name;
   }

   public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
      ShoppingListItem item = getItem(position);
      if (item != null) {
         // A new row is inflated on every call; the passed convertView is not reused.
         convertView = inflater.inflate(RESOURCE_ID, parent, false);

         Button btn_item = (Button) convertView.findViewById(R.id.recipe_btn_ingredient);
         TextView tv_item = (TextView) convertView.findViewById(R.id.recipe_tv_ingredient);

         // For example, with a current list that finds the item, the button reads "In List" on the
         // primary colour; with a null list, it reads "Add To List" on the main background.
         boolean inList = currentShoppingList == null ? false : currentShoppingList.findItem(item) != null;

         btn_item.setText(inList ? "In List" : "Add To List");
         convertView.setBackgroundColor(inList ? inListBackground : defaultBackgroundColor);
         convertView.refreshDrawableState();

         // The tag lets one shared listener know which item was clicked.
         btn_item.setTag(item);
         btn_item.setOnClickListener(onButtonClick);

         tv_item.setText(item.getDescription());

         if (currentShoppingList == null) {
            btn_item.setEnabled(false);
         } else {
            btn_item.setEnabled(true);
         }

      }

      // For a null item the convertView passed in is returned unchanged.
      return convertView;
   }

   public int getResourceId() {
      return RESOURCE_ID;
   }

   public boolean isChildSelectable() {
      return false;
   }
   
   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, LayoutInflater inflater) {
      return null;
   }
}
