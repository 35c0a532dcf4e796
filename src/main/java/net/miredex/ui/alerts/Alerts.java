/*
 * Shows the locally stored consumer alerts as expandable groups of shopping-list items, with a
 * button on each item. onCreate loads the alerts and profile, finishes at once when there are no
 * alerts, and starts LoadAlerts. LoadAlerts fetches the shopping-list data for the first alert in
 * the background, then on the UI thread builds one AlertsShoppingListAdapter group per list. Each
 * group's button adds the item to, or removes it from, the current shopping list. The menu action
 * sets every alert to status 2 on a plain thread and closes the screen. The progressDialog field
 * is shared by both paths, and each path cancels it when it finishes.
 */
package net.miredex.ui.alerts;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.DisplayViewElementAdapter;
import net.miredex.entities.AsyncTaskOptions;
import net.miredex.entities.AsyncTaskParameters;
import net.miredex.entities.Profile;
import net.miredex.entities.alert.AlertUtilities;
import net.miredex.entities.alert.ConsumerAlert;
import net.miredex.entities.alert.ConsumerAlerts;
import net.miredex.entities.shoppinglist.AddUpdateShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.common.IDisplayViewElement;
import net.miredex.utilities.Constants;

public class Alerts extends GSN_Activity {
	
   private DisplayViewElementAdapter adapter;
	private ExpandableListView lv_alerts;

	protected ConsumerAlerts alerts;
   private List<ShoppingList> shoppingLists;
   
   private ProgressDialog progressDialog;

   private TextView tv_header;
   
   private Profile profile;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The base class overrides setContentView to inflate this layout into its header's content
      // area, so super.onCreate must run first.
      setContentView(R.layout.alerts);
      
      Constants.putDebug("View", "Alerts");

      alerts = AlertUtilities.getLocalAlerts();
      profile = Constants.getProfile(this);

      super.setSubHeaderText("Alerts");
      
      // With no local alerts the screen closes. The return stops the code before the views and the
      // task that read alerts.alerts.
      if(alerts == null) {
    	  finish();
    	  return;
      }
      
      progressDialog = ProgressDialog.show(this, "", "Loading alerts, Please wait ...", true);
      
      lv_alerts = (ExpandableListView) findViewById(R.id.alerts_lv_items);
      // A null indicator removes the default expand arrow from every group.
      lv_alerts.setGroupIndicator(null);
      
      tv_header = (TextView) findViewById(R.id.alerts_txt_header);
      
      // Starts only after profile and alerts are set, because doInBackground reads both.
      new LoadAlerts().execute(getApplicationContext());
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {

      Boolean result = super.onPrepareOptionsMenu(menu);

      // Whatever the base class prepared is cleared so that only the alerts menu shows, while the
      // base's return value is kept.
      menu.clear();
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.alerts_menu, menu);

      return result;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = true;

      switch (item.getItemId()) {
         case R.id.menu_alerts_removeAlerts:
            progressDialog = ProgressDialog.show(this, "", "Removing items, Please wait ...", true);
            // The status updates run off the UI thread, and the dialog stays up until markAsRead
            // cancels it.
            new Thread(markAsRead).start();
            break;
         default:
            result = super.onOptionsItemSelected(item);
      }

      return result;
   }

   private Runnable markAsRead = new Runnable() {
      public void run() {
         // Each alert is updated to status 2 in turn; only after the loop does the dialog close
         // and the activity finish.
         for (ConsumerAlert alert : alerts.Alerts) {
            AlertUtilities.UpdateConsumerAlertStatus(alert.ConsumerAlertID, 2);
         }

         if (progressDialog != null) {
            progressDialog.cancel();
         }

         finish();
      }
   };

   private class LoadAlerts extends AsyncTask<Context, Void, Void> {

      @Override
      protected Void doInBackground(Context... arg0) {
         if (alerts != null) {
            // Only the first alert is used, so alerts.Alerts must hold at least one entry or
            // get(0) throws.
            shoppingLists = AlertUtilities
                  .getShoppingListAlertData(profile.ProfileID, alerts.Alerts.get(0), getApplicationContext());
         }

         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         // Runs on the UI thread after doInBackground, so shoppingLists must have been set there
         // before this loop iterates it.
         adapter = new DisplayViewElementAdapter(null, getBaseContext());
         ArrayList<IDisplayViewElement> elements = new ArrayList<IDisplayViewElement>();
         for (ShoppingList shoppingList : shoppingLists) {
            final AlertsShoppingListAdapter listElement = new AlertsShoppingListAdapter(getBaseContext(), shoppingList,
                  Constants.getShoppingList());
            listElement.onButtonClick = new View.OnClickListener() {
               @Override
               public void onClick(View v) {
            	  // The tag is the ShoppingListItem that AlertsShoppingListAdapter.getView put on
            	  // the button.
            	  ShoppingListItem item = (ShoppingListItem) v.getTag();
            	  ShoppingList list = Constants.getShoppingList();
            	  
            	  // Membership is checked against the current global list at click time, not
            	  // against the list the row was drawn with.
            	  boolean inList = false;
            	  if (list != null) {
            		   ShoppingListItem itemToCheck = list.findItem(item);
            		   if (itemToCheck != null) {
            			   inList = true;
            		   }
            	  }
            	  
            	  // Runs after the add or remove task finishes: it refreshes the header count,
            	  // then redraws the rows so each button label and background match the new list.
            	  AsyncTaskOptions options = new AsyncTaskOptions() {
            		  public void Execute() {
            			  Alerts.this.setShoppingListItemCount();
            		      adapter.notifyDataSetChanged();
            		      lv_alerts.invalidate();
            		  }
            	  };
            	  
            	  // The button toggles: an item already in the list is removed, and any other item
            	  // is added.
            	  if (inList) {
            		  GSN_Activity.RemoveShoppingListItem remove = new RemoveShoppingListItem();
            		  remove.Options = options;
            		  remove.execute(item);
            	   } else {
            		   AsyncTaskParameters p = new AsyncTaskParameters(item, getApplicationContext());
            		   AddUpdateShoppingListItem update = new AddUpdateShoppingListItem();
            		   update.Options = options;
            		   update.execute(p);
            	   }
               }
            };

            elements.add(listElement);
         }
         adapter.setElements(elements);

         lv_alerts.setAdapter(adapter);
         adapter.notifyDataSetChanged();

         // Every group is expanded so all items show without tapping.
         for (int i = 0; i < elements.size(); i++) {
            lv_alerts.expandGroup(i);
         }
         
         // The header shows the first alert's text, the same alert whose data filled the list.
         tv_header.setText(alerts.Alerts.get(0).DisplayText);

         if (progressDialog != null) {
            progressDialog.cancel();
         }

      }
   }
}
