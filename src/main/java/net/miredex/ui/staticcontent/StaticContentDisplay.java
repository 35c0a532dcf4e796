/*
 * Shows one kind of static content in an expandable list. The page kind is read by name from the
 * launching intent and shown as the subheader, then the content is loaded on a background task.
 * The task reads displayType and fills elv_contents, and both are set up in onCreate before the
 * task starts. The task's progress dialog is kept in a field of the activity so that onPostExecute
 * can close it.
 */
package net.miredex.ui.staticcontent;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ExpandableListView;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.StaticContentAdapter;
import net.miredex.staticcontent.StaticContents;
import net.miredex.staticcontent.StaticPageType;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.utilities.Utilities;

/**
 * Activity that handles the display of all static content.
 */
public class StaticContentDisplay extends GSN_Activity {
	/**
	 * Stays Unknown when the intent carries no type name, and the load then still runs with
	 * Unknown.
	 */
	private StaticPageType displayType = StaticPageType.Unknown;
	private ProgressDialog dialog;
	private ExpandableListView elv_contents;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.staticcontentdisplay);

		elv_contents = (ExpandableListView) findViewById(R.id.staticcontentdisplay_elv_content);

		// Get the page type via the new intent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String typeName = extras.getString(StaticPageType.HANDLE);
			if (!Utilities.isNullOrEmpty(typeName)) {
				// valueOf needs the exact enum constant name and throws IllegalArgumentException
				// for any other non-empty string.
				displayType = StaticPageType.valueOf(typeName);

				// Set the SubHeader text from the enum value
				super.setSubHeaderText(displayType.getDisplayName());
			}
		}

		// Async load the page data
		new LoadStaticContent().execute(getApplicationContext());

	}

	private class LoadStaticContent extends AsyncTask<Context, Integer, Void> {
		private Context context;
		private StaticContents contents = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(StaticContentDisplay.this, "", "Loading, Please wait ...", true);
		}

		@Override
		protected Void doInBackground(Context... params) {
			context = params[0];

			try {
				// A failure is only logged, which leaves contents null, so the list gets no
				// adapter and stays empty.
				contents = new StaticContents(displayType).populate(context);
			} catch (Exception ex) {
				Utilities.LogMessage(ex);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the dialog has been displayed, close that display.
			if (dialog != null) {
				dialog.cancel();
			}

			if (contents != null) {
				elv_contents.setAdapter(new StaticContentAdapter(context, contents));
				// A null indicator removes the default expand/collapse arrow from each group row.
				elv_contents.setGroupIndicator(null);
			}
		}
	}
}
