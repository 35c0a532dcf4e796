package net.miredex.ui.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.CircularItemDisplayAdapter;
import net.miredex.adapters.SearchResultAdapter;
import net.miredex.entities.circular.CircularItem;
import net.miredex.entities.search.GenericSearch;
import net.miredex.entities.search.GenericSearchHandler;
import net.miredex.entities.search.SearchResult;
import net.miredex.entities.search.SearchSuggestion;
import net.miredex.entities.search.SearchType;
import net.miredex.entities.search.SearchUtilities;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.recipe.RecipeFull;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class GenericSearchDisplay extends GSN_Activity implements View.OnClickListener, AdapterView.OnItemClickListener {


	private ListView lv_results;


	/**
	 * SearchType will vary based on the context in which generic search is called (reviews, recipes, etc.)
	 */
	public static final String HANDLE = "SEARCH_TYPE_STRING";

	// Support objects
	private GenericSearch searchResults;
	private ProgressDialog progressDialog;
	private SearchType searchType = SearchType.Unknown;
	private Handler handler = new Handler();
	private BaseAdapter adapter;

	// UI Elements
	private Button btn_back, btn_search, btn_newSearch;
	// Listeners
	private Runnable onSearchSucceeded = new Runnable(){
		// This runs on the handler's thread via post(), because the search reports success from
		// SearchHandler and views may only be touched from the thread that created them.
		public void run() {
			// Always process the results first.  If a message needs to be set, it can be set later.
			bindResults();
			if(progressDialog != null) progressDialog.cancel();
		}
	};
	// Search layout
	private EditText txt_search;
	private TextView tv_searchTerm, tv_message, tv_title;
	private RelativeLayout searchControl;
	private LinearLayout searchResultsHeader;


	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.genericsearch);
		Constants.putDebug("View", "search.GenericSearchDisplay");
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// valueOf throws IllegalArgumentException when the extra does not exactly match a
			// SearchType constant name; a null or empty extra leaves the type as Unknown.
			String typeName = extras.getString(HANDLE);
			if(!Utilities.isNullOrEmpty(typeName))
				searchType = Enum.valueOf(SearchType.class, typeName);
		}

		getViews();
		setViews();
		// searchResults is still null on first creation, so this call binds nothing and the list
		// starts empty.
		bindResults();

	}

	private void getViews(){

		// Grab handles to the various UI items
		txt_search = (EditText)findViewById(R.id.genericsearch_txt_search);
		btn_search = (Button)findViewById(R.id.genericsearch_btn_search);
		btn_back = (Button)findViewById(R.id.genericsearch_btn_back);
		tv_message = (TextView)findViewById(R.id.genericsearch_tv_message);
		tv_title = (TextView)findViewById(R.id.genericsearch_tv_title);
		lv_results  = (ListView)findViewById(R.id.genericsearch_lv_results);
		searchControl = (RelativeLayout)findViewById(R.id.genericsearch_rl_searchControl);
		searchResultsHeader = (LinearLayout)findViewById(R.id.genericsearch_rl_searchResultsHeader);
		tv_searchTerm = (TextView)findViewById(R.id.genericsearch_tv_searchTerm);
		btn_newSearch = (Button)findViewById(R.id.genericsearch_btn_searchAgain);

		// Set the UI event handlers
		if(btn_search != null) btn_search.setOnClickListener(this);
		if(btn_back != null) btn_back.setOnClickListener(this);
		if(btn_newSearch != null) btn_newSearch.setOnClickListener(this);
        if (lv_results != null) lv_results.setClickable(true);
        // suggestions are shown before any result, so rows must be clickable from the start
        if (lv_results != null) lv_results.setOnItemClickListener(this);
	}

	private void setViews(){
		// Get the title and subheader from the SearchType enum
		tv_title.setText(searchType.getPageTitle());
		setSubHeaderText(searchType.getSubHeaderText());
	}

	/**
	 * Populate the UI with the results of the search.
	 * Nothing is shown while there are no search results yet.
	 */
	private void bindResults(){


		if(searchResults != null){
			setSearchTerm(searchResults.getSearchTerm());
			// Verify that the search results have data
			if(Utilities.hasData(searchResults.SearchResults)){
				setAdapter(searchResults.SearchResults);
				// Build the message
				tv_searchTerm.setText("Results: " + getSearchTerm());
				setMessage(null);
				// Show the results
				searchControl.setVisibility(View.GONE);
				searchResultsHeader.setVisibility(View.VISIBLE);
			}else{
				// Build the message
				String message = "No search results were found for " + getSearchTerm() + ".";
				// If there are search suggestions, call the adapter with a list of them.  Otherwise, call the adapter with an empty array to clear the list.
				if(Utilities.hasData(searchResults.SearchSuggestions)){
					// In the no-results case this adapter replaces any earlier one, and
					// onItemClick then sees SearchSuggestion items and reruns the search with the
					// chosen word.
					adapter = new ArrayAdapter<SearchSuggestion>(getApplicationContext(), R.layout.search_suggestion, searchResults.SearchSuggestions);
					message += " Did you mean any of the following?";
				}else{
					adapter = new ArrayAdapter<SearchSuggestion>(getApplicationContext(), R.layout.search_suggestion);
				}
				// Make the search panel visible so the user can search again (since they might have come from the new search button)
				searchControl.setVisibility(View.VISIBLE);
				searchResultsHeader.setVisibility(View.GONE);
				// Display the resulting message (search term + suggestions)
				setMessage(message);
			}
			if(lv_results != null){
				// Bind the recipes to the list view
				lv_results.setAdapter(adapter);
			}
		}
	}

    private void setAdapter(SearchResult[] results) {
        // getViews already registers this activity as the item click listener; the Recipe type
        // registers it again here.
        if(searchType.getTypeID() == SearchType.Recipe.getTypeID()){
            adapter = new SearchResultAdapter(searchResults.SearchResults, getApplicationContext());
            lv_results.setOnItemClickListener(this);
        }else if(searchType.getTypeID() == SearchType.CircularItem.getTypeID()){
            List<CircularItem> items = new ArrayList<CircularItem>();
            for(SearchResult result : results){
                items.add(new CircularItem(result));
            }
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    CircularItemDisplayAdapter.ViewHolder holder = (CircularItemDisplayAdapter.ViewHolder)v.getTag();
                    if(holder != null){
                        // the adapter has just flipped isSelected: "In List" adds, "Add To List" removes
                        if(holder.isSelected) addUpdateShoppingListItem(holder.item);
                        else new RemoveShoppingListItem().execute(holder.item);
                    }
                }
            };
            ShoppingList list = Constants.getShoppingList();
            CircularItemDisplayAdapter ci_adapter = new CircularItemDisplayAdapter(getApplicationContext(), items, list, listener);
            // The same listener is passed to the constructor and also assigned to the field;
            // clicks read the ViewHolder from the view tag and skip views that have none.
            ci_adapter.onItemClicked = listener;
            adapter = ci_adapter;
        }
    }

    /**
	 * Call the search utility
	 * @param context - This context is a handle to the calling activity.
	 */
	private void runSearch(Context context){

		// Set the message area to "Searching..." and display the progressbar
		progressDialog = ProgressDialog.show(context, "", "Searching for " + getSearchTerm());
		// Run the actual search
		SearchUtilities.runSearch(new SearchHandler());

	}

	/**
	 * Implements the onclick listener to allow the activity to be clicked on
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.genericsearch_btn_search:
			// As long as the search term is not null or empty, run the actual search
			if(!Utilities.isNullOrEmpty(getSearchTerm())){ 
				// Hide the keyboard so the user can see the results
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hiding the keyboard before the dialog appears keeps the results from being
				// covered.
				inputManager.hideSoftInputFromWindow(txt_search.getApplicationWindowToken(), 0);
				runSearch(v.getContext());
			}
			break;
		case R.id.genericsearch_btn_back:
			finish(); // Finish kicks back to the parent activity
			break;
		// This resets to the blank search state; clearing the adapter empties the list, but the
		// adapter field itself is kept.
		case R.id.genericsearch_btn_searchAgain:
			searchControl.setVisibility(View.VISIBLE);
			searchResultsHeader.setVisibility(View.GONE);
			txt_search.setText("");
			lv_results.setAdapter(null);
			break;

		}
	}

    // UTILITIES
    public String getSearchTerm(){
		return Utilities.getValue(txt_search);
	}

	public void setSearchTerm(String value){
		// Null or empty values are ignored, so the box keeps the text the user typed.
		if(!Utilities.isNullOrEmpty(value)) Utilities.setValue(txt_search, value);
	}

	private void setMessage(String message){
		Utilities.setValue(tv_message, message);
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		if(adapter != null){
			Object item = adapter.getItem(position);
			if(item != null){
				// Exact class equality is used, so subclasses of SearchResult or SearchSuggestion
				// fall through and the click does nothing.
				if(item.getClass() == SearchResult.class){
					SearchResult result = (SearchResult)item;
					Intent intent = new Intent(getApplicationContext(), RecipeFull.class);
					// The extra key must match what RecipeFull reads to find the recipe.
					intent.putExtra("RecipeID", result.getItemID());
					startActivity(intent);
				}else if(item.getClass() == SearchSuggestion.class){
					runSuggestion((SearchSuggestion)item, this);
				}
			}
		}

	}

	/**
	 * Gets the text of the suggestion and searches
	 * @param item - SearchSuggestion that contains the suggested search term.
	 */
	private void runSuggestion(SearchSuggestion item, Context context){
		if(item != null){
			setSearchTerm(item.getWord());
			runSearch(context);
		}
	}

	/**
	 * This inner class reads the live text box and the current search type at the moment
	 * SearchUtilities asks for them, not at the moment the search started.
	 */
	private class SearchHandler implements GenericSearchHandler{

		public void setResults(GenericSearch result) {
			searchResults = result;
		}
		public String getSearchTerm() {
			return Utilities.getValue(txt_search);
		}
		public int getSearchTypeId() {
			return searchType.getTypeID();
		}
		public Context getContext() {
			// The application context is returned, which outlives this activity.
			return getApplicationContext();
		}
		public void onSuccess(String message) {
			// The message argument is ignored; bindResults reads the stored searchResults, so
			// setResults must be called before onSuccess.
			handler.post(onSearchSucceeded);
		}
		/**
		 * Nothing happens here, so the progress dialog started by runSearch is not cancelled on
		 * this path.
		 */
		public void onFail(String message) {
		}

	}

}
