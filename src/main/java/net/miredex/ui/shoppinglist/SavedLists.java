/*
 * Shows the user's saved shopping lists, fetched off the UI thread, and lets each one be opened,
 * renamed or deleted. onCreate closes the activity at once when there is no network; otherwise
 * LoadLists fills the shared lists field in the background and then binds it to the ListView. A
 * long press opens a context menu, and the chosen entry records the picked list and its position
 * in editingShoppingList and editingShoppingListIndex. The rename dialog's handler reads those
 * fields later, and both rename and delete end by running LoadLists again to redraw.
 */
package net.miredex.ui.shoppinglist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.SavedListsAdapter;
import net.miredex.entities.shoppinglist.SavedShoppingLists;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListAPI;
import net.miredex.entities.shoppinglist.ShoppingListUtilities;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.common.EditDialog;
import net.miredex.ui.common.IEditDialogListener;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

public class SavedLists extends GSN_Activity  
{
	private SavedShoppingLists lists  = null;
	private ProgressDialog loadingDialog;
	private ListView lv_lists;
	
	private static final int CONTEXTMENU_EDITLISTTITLE = 0;
	private static final int CONTEXTMENU_DELETELIST = 1;
	private ShoppingList editingShoppingList;
	/**
	 * Starts at Integer.MIN_VALUE, so no valid row index is held until a context menu item is
	 * chosen; onContextItemSelected always sets it before the rename dialog can use it.
	 */
	private int editingShoppingListIndex = Integer.MIN_VALUE;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedlists);
        
        this.setSubHeaderText("Shopping Lists");
        Constants.putDebug("View", "shoppinglist.SavedLists");

        lv_lists = (ListView)findViewById(R.id.savedlists_lv_lists);
        
        registerForContextMenu(lv_lists);
        
        Utilities.LogMessage("Begin SavedLists onCreate");
        	
		if(!Network.isConnected(getApplicationContext()))
		{
			Toast.makeText(this, Constants.NetworkUnavailableError, Toast.LENGTH_LONG).show();
			// Finishing here means LoadLists is never started, so the activity closes after the
			// toast.
			finish();
		}
		else
		{
			new LoadLists().execute(getApplicationContext());
		}
    }

    
  	@Override
  	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  	{
  		super.onCreateContextMenu(menu, v, menuInfo);
  		menu.setHeaderTitle(R.string.savedlistoptions_label);
  		// Each item's id and order are the same constant, so the edit entry is listed first, and
  		// its id is what onContextItemSelected switches on.
  		menu.add(0, CONTEXTMENU_EDITLISTTITLE, CONTEXTMENU_EDITLISTTITLE, "Edit List Title");
  		menu.add(0, CONTEXTMENU_DELETELIST, CONTEXTMENU_DELETELIST, "Delete List");
  	}
  	
  	@Override
  	public boolean onContextItemSelected(MenuItem item)
  	{
  		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
  		
  		// The row's list and position are stored for both menu choices before the switch, so the
  		// rename handler, which runs later when the dialog is saved, can find the same list.
  		editingShoppingList = lists.getLists().get(menuInfo.position);
  		editingShoppingListIndex = menuInfo.position;
  		
  		switch(item.getItemId())
  		{
		  	case CONTEXTMENU_EDITLISTTITLE:
		  		
		  		EditDialog edit = new EditDialog(this, 
		  				new SaveListTitleHandler(), 
		  				editingShoppingList.getTitle());
		  		
		  		edit.setTitle(R.string.editshoppinglisttitle_label);
		  		edit.show();
		  		break;
		  	
		  	case CONTEXTMENU_DELETELIST:
		  		// The deletion is followed by a fresh load, so the list view is rebuilt from the
		  		// saved lists rather than edited in place.
		  		ShoppingListAPI.DeleteShoppingList(editingShoppingList, getApplicationContext());
		  		new LoadLists().execute(getApplicationContext());
		  		break;
  		}
  		
  		return super.onContextItemSelected(item);
  	}
    		   
    /**
     * The Context passed to execute goes through doInBackground unchanged and comes back to
     * onPostExecute, where it builds the adapter.
     */
    private class LoadLists extends AsyncTask<Context, Integer, Context> 
    {
		@Override
		protected void onPreExecute() 
        {
        	loadingDialog = ProgressDialog.show(SavedLists.this, 
    			"", "Loading, Please wait ...", true);
        }

        @Override
        protected Context doInBackground(Context ...context) 
        {
        	Context returnContext = context[0];
        	Utilities.LogMessage("Begin SavedLists getSavedLists()");
        	
        	// Assigns the outer activity's field from the worker thread; onPostExecute reads it
        	// only after this method returns.
        	lists  = ShoppingListUtilities.GetSavedShoppingLists(returnContext);
        	
        	Utilities.LogMessage("End SavedLists getSavedLists()");
    		
    		return returnContext;
        }

        @Override
        protected void onPostExecute(Context context) 
        {
        	Utilities.LogMessage("Begin SavedLists doUpdateGUI()");
        	
    		SavedListsAdapter adapter = new SavedListsAdapter(context, lists);

        	// Each row's tag is an adapter ViewHolder, and its list's ID is passed to
        	// ManageShoppingList as the ShoppingListID extra.
        	adapter.onItemClick = new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					ShoppingList list = ((SavedListsAdapter.ViewHolder)v.getTag()).list;
					
					Intent intent = new Intent(getApplicationContext(), 
						net.miredex.ui.shoppinglist.ManageShoppingList.class);
					
					intent.putExtra("ShoppingListID", list.getShoppingListID());
					startActivity(intent);
				}
			};
        	
    		lv_lists.setAdapter(adapter);    
    		
    		// The dialog shown in onPreExecute is closed only after the new adapter is bound.
    		if(loadingDialog != null)
    			loadingDialog.cancel();
        }
    }

    class SaveListTitleHandler implements IEditDialogListener
  	{
  		@Override
  		public void onSaveClick(String shoppingListTitle)
  		{
  			// Acts only after a context menu choice has set editingShoppingList. The new title is
  			// saved through ShoppingListAPI and also written into the cached entry at
  			// editingShoppingListIndex before LoadLists replaces the cache.
  			if(editingShoppingList != null)
  			{
  				Toast.makeText(getBaseContext(), "Saving your changes ...", Toast.LENGTH_SHORT).show();
  				editingShoppingList.setTitle(shoppingListTitle);
  				ShoppingListAPI.SaveShoppingList(editingShoppingList, getApplicationContext());
  				
  				// Update the title of the matching entry in the "lists" object
  				ShoppingList existingList = lists.getLists().get(editingShoppingListIndex);
  				existingList.setTitle(shoppingListTitle);
  				
  				// Call LoadLists to refresh the list display
  				new LoadLists().execute(getApplicationContext());
  			}
  		}
  		
  		@Override
  		public void onCancelClick(){}
  	}

}
