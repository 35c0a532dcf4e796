/*
 * Lets the user add a free-text item to the shopping list under a chosen department. onCreate
 * fills the name from an optional extra, enables voice input only when some activity handles
 * speech recognition, and starts LoadCategories. LoadCategories fills the department spinner with
 * sorted category names and preselects the misc category. The save button makes an OwnItem from
 * the name and the selected category, passes it to addUpdateShoppingListItem, then clears the
 * field. Voice results arrive through onActivityResult and replace the name text.
 */
package net.miredex.ui.shoppinglist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.category.Category;
import net.miredex.entities.category.CategoryUtilities;
import net.miredex.entities.shoppinglist.OwnItem;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.utilities.Utilities;

public class OwnItemDisplay extends GSN_Activity {

	/**
	 * Pairs the speech request with its result in onActivityResult.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/**
	 * Extra key under which a caller can pass a starting item name.
	 */
	public static String extraDescriptionKey = "OwnItemDisplay_ItemDescription";
	
	private Spinner ddl_departments;
	private EditText et_itemName;
	private Button btn_save;
	private Button iv_speech;
	
	private ProgressDialog loadingDialog;
	
	/**
	 * Written by LoadCategories in the background and read by the save handler; it stays null
	 * until loading finishes.
	 */
	private ArrayList<Category> categories;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.ownitem_display);
		setSubHeaderText("Add Your Own Item");
		
		ddl_departments = (Spinner) findViewById(R.id.ownitem_ddl_departments);
		et_itemName = (EditText) findViewById(R.id.ownitem_et_itemName);
		btn_save = (Button) findViewById(R.id.ownitem_btn_save);
		iv_speech = (Button) findViewById(R.id.ownitem_iv_speechInput);
		
		Bundle extras = this.getIntent().getExtras();
		if(extras != null) {
			final String setName = extras.getString(extraDescriptionKey);
			if(!Utilities.isNullOrEmpty(setName))
				et_itemName.setText(setName);
		}
		
		PackageManager pm = getPackageManager();
		
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// With no recognizer installed, the button is disabled instead of launching an intent
		// nothing can handle.
		if (activities.size() != 0) {
			iv_speech.setOnClickListener(voiceClick);
		} else {
			iv_speech.setEnabled(false);
		}
		
		new LoadCategories().execute(getApplicationContext());
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				String desc = Utilities.getValue(et_itemName);
				
				if(!Utilities.isNullOrEmpty(desc)) {
					Category selectedCategory = null;
					
					// The spinner holds names only, so the chosen category is found again by its
					// name. Without loaded categories the item goes under the misc category.
					if(categories != null) {
						for (Category c : categories) {
							if(c.getName() == (String)ddl_departments.getSelectedItem()) {
								selectedCategory = c;
								break;
							}
						}
					}
					
					// Any failed lookup, not only a missing category list, also ends with
					// miscCategoryID.
					OwnItem item = new OwnItem(desc, selectedCategory != null ? selectedCategory.getCategoryID() : Category.miscCategoryID);
					addUpdateShoppingListItem(item);
					
					Toast.makeText(getApplicationContext(), desc + " has been added to your list.", Toast.LENGTH_SHORT).show();

					// The field is cleared while the screen stays open, so several items can be
					// added in a row.
					et_itemName.setText("");
					
				} else {
					Toast.makeText(getApplicationContext(), "Please specify an item name.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private View.OnClickListener voiceClick = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"Speak your item name.");

			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results for other request codes go straight to the superclass.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The recognizer returns its guesses at the one phrase spoken, best first: the
				// first is the item name, with its ends trimmed off.
				String output = matches.isEmpty() ? null : matches.get(0);
				if (!Utilities.isNullOrEmpty(output))
					et_itemName.setText(output.trim());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fetches categories off the main thread, then on the main thread fills the spinner with their
	 * names sorted case-insensitively, e.g. "bakery", "Dairy", "produce". The loading dialog is
	 * closed on both paths, also when no categories come back.
	 */
	private class LoadCategories extends AsyncTask<android.content.Context, android.content.Context, Void> {
		private Context context;
		private ArrayList<String> categoryNames = new ArrayList<String>();
		
        @Override
        public void onPreExecute() {
      		  
        	loadingDialog = ProgressDialog.show(OwnItemDisplay.this, "", "Loading, Please wait ...", true);
        }

		@Override
		protected Void doInBackground(android.content.Context... params) {
			context = params[0];
					  
			categories = CategoryUtilities.getCategories(context);
	
			return null;
		}

        @Override
        public void onPostExecute(Void result) {
        	if(Utilities.hasData(categories)) {
	        	for (Category c : categories) {
					categoryNames.add(c.getName());
				}
				
				Collections.sort(categoryNames, String.CASE_INSENSITIVE_ORDER);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.managestore_spinner_item, categoryNames);
				ddl_departments.setAdapter(adapter);
				
				if(loadingDialog != null)
					loadingDialog.cancel();
				
				for (int i = 0; i < categoryNames.size(); i++) {				
					String c = categoryNames.get(i);
					
					// Matched by exact name in the sorted names, because spinner positions follow
					// that sorted order and not the category list.
					if(Category.miscCategoryName.equals(c)) {
						ddl_departments.setSelection(i);
						break;
					}
				}
        	} else {
        		if(loadingDialog != null)
        			loadingDialog.cancel();
        	}	
        }
    }
}
