/*
 * Base activity that gives every screen a shared header with Home and Manage List buttons, the
 * current store, and a shopping-list item count. It also keeps a one-minute repeating alarm for
 * ShoppingListService. Subclasses call setContentView, which inflates their layout into the
 * header's content area found in onCreate. On each resume, GetStore and UpdateShoppingListCount
 * refresh the header. RemoveShoppingListItem and addUpdateShoppingListItem change the stored list
 * and then refresh the count. A network check at create time shows a no-connection dialog whose
 * Retry re-runs onResume.
 */
package net.miredex.ui.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.entities.AsyncTaskOptions;
import net.miredex.entities.AsyncTaskParameters;
import net.miredex.entities.Profile;
import net.miredex.entities.shoppinglist.AddUpdateShoppingListItem;
import net.miredex.entities.shoppinglist.IShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.entities.store.Store;
import net.miredex.entities.store.StoreUtilities;
import net.miredex.service.ShoppingListService;
import net.miredex.ui.shoppinglist.ManageShoppingList;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

public class GSN_Activity extends Activity {

   /**
    * alarm and pending are created at the end of onCreate, then used by onResume to schedule the
    * service and by onDestroy to cancel it.
    */
   private AlarmManager alarm;
   private PendingIntent pending;
   private Intent shoppingListService;

   protected Button home;
   protected Button managelist;
   protected TextView shoppingListItemCount;
   protected TextView storeDisplay;

   protected Profile profile;
   protected Store store;
   protected Boolean isNetworkFaulted = false;
   /**
    * Once hideShoppingListButton sets this, every later count refresh keeps the badge invisible.
    */
   private boolean hideShoppingListCount = false;
   
   private RelativeLayout contentView;

   protected TextView subTitle;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      try {
    	  // Calls the superclass version because this class's own override inflates into
    	  // contentView, which is not looked up until after this layout exists.
    	  super.setContentView(R.layout.empty_linearlayout);
         hideShoppingListCount = false;

         home = (Button) findViewById(R.id.header_btn_home);
         managelist = (Button) findViewById(R.id.header_btn_managelist);
         subTitle = (TextView) findViewById(R.id.header_txt_subtitle);

         storeDisplay = (TextView) findViewById(R.id.header_txt_storedisplay);
         shoppingListItemCount = (TextView) findViewById(R.id.header_txt_shoppinglistitemcount);

         // The store label shows only when a store is cached; GetStore later sets its final text
         // and visibility.
         if (Constants.getCurrentStore() != null) {
            storeDisplay.setVisibility(View.VISIBLE);
         }

         profile = Constants.getProfile();

         
         contentView = (RelativeLayout) findViewById(R.id.contentView);

         // Connectivity is checked only once here; the dialog's Retry re-runs onResume but not
         // this check.
         isNetworkFaulted = !Network.isConnected(getApplicationContext());

         if (isNetworkFaulted) {
            getAlertDialog().show();
         }

         managelist.setText("Manage List");
         managelist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // handle button press
               Intent intent = new Intent(v.getContext(), ManageShoppingList.class);
               startActivity(intent);
            }
         });

         home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // handle button press
               Intent intent = new Intent(v.getContext(), Home.class);
               startActivity(intent);
            }
         });

         displayAds();

         setShoppingListItemCount();

         Context context = getApplicationContext();
         alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         shoppingListService = new Intent(context, ShoppingListService.class);
         // Request code 0 with no flags; onDestroy looks up the same intent to cancel it.
         pending = PendingIntent.getService(context, 0, shoppingListService, 0);
      } catch (Exception e) {
         // Any failure during setup is logged and answered with the same no-connection dialog.
         Utilities.LogMessage(e);

         getAlertDialog().show();
      }
   }

   private void displayAds() {
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      try {
         Utilities.LogMessage("Shopping List Service - Stopping");
         Context context = getApplicationContext();

         // FLAG_NO_CREATE returns null when no matching pending intent exists, so the alarm is
         // cancelled only when one is registered.
         pending = PendingIntent.getService(context, 0, shoppingListService, PendingIntent.FLAG_NO_CREATE);

         if (pending != null) {
            alarm.cancel(pending);
         }
      } catch (Exception ex) {
         Utilities.LogMessage(ex);
      }
   }

   @Override
   public void onResume() {
      super.onResume();

      new GetStore().execute(getApplicationContext());
      new UpdateShoppingListCount().execute(getApplicationContext());

      // While the service is not marked alive, each resume cancels the alarm and sets it again. It
      // fires now and then every 60000 ms (one minute) on elapsed time, which does not wake the
      // device.
      if (!Constants.isShoppingListServiceAlive) {
         alarm.cancel(pending);
         alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 60000, pending);
      }
   }

   @Override
   protected void onRestart() {
      // onRestart is followed by onResume, which starts GetStore again, so a restart fetches the
      // store twice.
      new GetStore().execute(getApplicationContext());

      super.onRestart();
   }

   protected void signOut() {
      // Without a loaded profile nothing happens and no message is shown.
      if (profile != null) {
         profile.signOut(getApplicationContext());
         Toast.makeText(getApplicationContext(), "You have been signed out.", Toast.LENGTH_LONG).show();
      }
   }

   protected void setShoppingListItemCount() {
      new UpdateShoppingListCount().execute(getApplicationContext());
   }

   /**
    * Saves the item in the background, then refreshes the header count when the save finishes.
    */
   protected void addUpdateShoppingListItem(IShoppingListItem item) {
	  AsyncTaskParameters p = new AsyncTaskParameters(item, getApplicationContext());
	  AddUpdateShoppingListItem update = new AddUpdateShoppingListItem();
	  update.Options = new AsyncTaskOptions() {
		  public void Execute() {
			  GSN_Activity.this.setShoppingListItemCount();
		  }
	  };
      update.execute(p);
   }

   protected void setStore() {
      new GetStore().execute(getApplicationContext());
   }

   protected void hideStoreInfo() {
      storeDisplay.setText("");
      storeDisplay.setVisibility(View.GONE);
   }

   protected void hideHomeButton() {
      home.setVisibility(View.GONE);
   }
   
   protected void hideShoppingListButton() {
      // INVISIBLE keeps the button's space in the header, while the count is removed with GONE.
      managelist.setVisibility(View.INVISIBLE);
      hideShoppingListCount = true;
      shoppingListItemCount.setVisibility(View.GONE);
   }

   protected void setSubHeaderText(String value) {
      if (subTitle != null) {
         subTitle.setText(value);
      }
   }

   protected AlertDialog getAlertDialog(final View.OnClickListener listener) {
      Builder builder = getAlertDialogBuilder();

      // The builder already has a Retry button that calls onResume. This one replaces it, so Retry
      // here calls the listener with a null view instead.
      builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface arg0, int arg1) {
            if (listener != null) {
               listener.onClick(null);
            }
         }
      });

      return builder.create();
   }

   protected AlertDialog getAlertDialog() {
      Builder builder = getAlertDialogBuilder();
      return builder.create();
   }

   private Builder getAlertDialogBuilder() {
      Builder builder = new Builder(this);
      builder.setTitle("Warning: No Connection!");
      builder.setMessage(Constants.NetworkUnavailableMessage);
      builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface arg0, int arg1) {
            // Calls onResume directly, which re-runs the store and count refresh and the alarm
            // setup without a lifecycle change.
            onResume();
         }
      });

      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
         }
      });

      return builder;
   }

   /**
    * Loads the profile and store off the UI thread and writes both into the activity's fields.
    * onPostExecute then shows or hides the store label.
    */
   public class GetStore extends AsyncTask<Context, Integer, Store> {

      @Override
      protected Store doInBackground(Context... params) {
         try {
            profile = Constants.getProfile(getApplicationContext());
         } catch (Exception e) {
            // do nothing
         }

         store = Constants.getCurrentStore();
         // A profile with a primary store above 0 always overrides the cached store. With no
         // profile (its load threw) the cached store, or none, stays.
         if (profile != null && (store == null || profile.getPrimaryStoreID() > 0)) {
            // For example, a cached store with a profile primary store of 7 is replaced by store
            // 7. A primary of 0 keeps the cached store. A primary of 0 with nothing cached asks
            // for store 0.
            store = StoreUtilities.getStore(profile.getPrimaryStoreID(), params[0]);
         }

         return store;
      }

      @Override
      protected void onPostExecute(Store item) {
         if (storeDisplay != null) {
            // A store is shown only when its StoreID is above 0; otherwise the label is hidden.
            if (item != null && item.StoreID > 0) {
               storeDisplay.setText("Store: " + item.getDisplayName());

               // The slide-in plays only when the label was hidden, so a refresh of an already
               // visible label does not animate.
               if (storeDisplay.getVisibility() == View.GONE) {
                  Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);

                  storeDisplay.startAnimation(animation);
               }

               storeDisplay.setVisibility(View.VISIBLE);
            } else {
               storeDisplay.setVisibility(View.GONE);
            }
         }
      }
   }

   public class RemoveShoppingListItem extends AsyncTask<IShoppingListItem, Integer, ShoppingListItem> {
	   
	  public AsyncTaskOptions Options;	
	   
      @Override
      protected ShoppingListItem doInBackground(IShoppingListItem... params) {

         IShoppingListItem item = params[0];
         
         // The item is removed from a freshly loaded copy of the stored list, not from any list a
         // screen holds.
         ShoppingList list = Constants.getShoppingList(getApplicationContext());
	     // Looks the item up by id and type (own items by description) in a freshly loaded list
	     // and then saves that list back.
	     ShoppingListItem slItem = list.findItem(item);
	     list.removeItem(slItem);
	     Constants.setShoppingList(list, getApplicationContext());

         return slItem;
      }

      @Override
      protected void onPostExecute(ShoppingListItem item) {
    	  // The caller's callback runs before the count refresh. Alerts' callback refreshes the
    	  // count too, so there it refreshes twice.
    	  if (Options != null) {
    		  Options.Execute();
    	  }
    	  
    	  GSN_Activity.this.setShoppingListItemCount();
      }
   }

   private class UpdateShoppingListCount extends AsyncTask<Context, Integer, ShoppingList> {

      @Override
      protected ShoppingList doInBackground(Context... params) {
         Context c = params[0];
         return Constants.getShoppingList(c);
      }

      @Override
      protected void onPostExecute(ShoppingList result) {
         // The hide flag wins over any list content.
         if (hideShoppingListCount) {
            shoppingListItemCount.setVisibility(View.INVISIBLE);
         } else if (result != null && Utilities.hasData(result.Items)) {
            int numOfItems = result.Items.size();
            shoppingListItemCount.setText(Integer.toString(numOfItems));
            // The glow background set here is what the default branch below casts to
            // AnimationDrawable.
            shoppingListItemCount.setBackgroundResource(R.anim.shoppinglist_glow);

            // A hidden badge grows in with a view animation. An already visible badge restarts its
            // glow by stopping and starting the drawable.
            switch (shoppingListItemCount.getVisibility()) {
               case View.INVISIBLE:
               case View.GONE:
                  Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.grow_from_topright_to_bottomleft);
                  shoppingListItemCount.startAnimation(animation);
                  break;
               default:
                  AnimationDrawable a = (AnimationDrawable) shoppingListItemCount.getBackground();
                  a.stop();
                  a.start();
            }

            shoppingListItemCount.setVisibility(View.VISIBLE);
         } else {
            // A null or empty list hides the badge and resets its text to "0".
            shoppingListItemCount.setVisibility(View.INVISIBLE);
            shoppingListItemCount.setText("0");
         }
      }
   }
   
   @Override
   public void setContentView(int resourceId) { 
       // inflate the child layout into the shared header layout's content area
       LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // With a non-null root and no attach flag, inflate attaches the child layout to
       // contentView.
       inflater.inflate(resourceId, contentView);
   } 
}
