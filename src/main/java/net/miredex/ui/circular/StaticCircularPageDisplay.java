/*
 * Shows the pages of one store circular. onCreate reads the circular type and store from the
 * launching intent, falling back to the current store, and then starts LoadCircularPages. That
 * task loads the store's circular summary off the UI thread and keeps only the pages of the
 * requested type, sorted by page number. It fills the parallel large and small url arrays, where
 * index i is the same page in both. When loading finishes, the gallery shows thumbnails through
 * ImageAdapter, and a tap loads the large image at that index into the zoomable page view.
 */
package net.miredex.ui.circular;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.circular.CircularPageSummary;
import net.miredex.entities.circular.StoreCircularSummary;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.store.Store;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.shoppinglist.OwnItemDisplay;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;
import net.miredex.utilities.images.TouchImageView;

public class StaticCircularPageDisplay extends GSN_Activity {
	/**
	 * circulartypeid starts at Integer.MIN_VALUE, so with no extras at all it fails the positive
	 * check in onCreate; a missing CircularTypeID extra reads as 0 from the Bundle and fails it
	 * too.
	 */
	private int circulartypeid = Integer.MIN_VALUE, storeID;
	/**
	 * The background task writes these arrays, and the adapter and the tap handler read them; both
	 * arrays stay aligned by page order.
	 */
	private String[] largeImageUrls, smallImageUrls;
	private Gallery gallery;
	private TouchImageView iv_page;
	private ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.circularpagedisplay);
		Utilities.LogMessage("CircularItemDisplay", "Begin onCreate");
		this.iv_page = (TouchImageView) this
				.findViewById(R.id.circularpagedisplay_iv_page);
		this.gallery = (Gallery) this
				.findViewById(R.id.circularpagedisplay_gallery_pages);

		Bundle extras = this.getIntent().getExtras();
		String displayType = null;
		if (extras != null) {
			displayType = extras.getString("CircularDisplayType");
			this.circulartypeid = extras.getInt("CircularTypeID");
			this.storeID = extras.getInt("StoreID");
		}
		// A missing or non-positive StoreID falls back to the current store; if there is none,
		// storeID keeps the value read and the summary is requested with it.
		if (this.storeID <= 0) {
			Store store = Constants.getCurrentStore();
			if (store != null) {
				this.storeID = store.getStoreID();
			}
		}
		this.setSubHeaderText(Utilities.isNullOrEmpty(displayType) ? "Circular Pages"
				: displayType);
		// Without a positive circular type there is nothing to filter pages by, so the screen
		// shows a toast and closes instead of loading.
		if (this.circulartypeid > 0) {
			(new LoadCircularPages()).execute(this.getApplicationContext());
			Utilities.LogMessage("CircularItemDisplay", "End onCreate");
		} else {
			Toast.makeText(this.getApplicationContext(),
					"No Circular Type Defined", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.staticcircularpage_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		final int itemId = item.getItemId();
		if (itemId == R.id.menu_staticcircularpage_addownitem) {
			this.startActivity(new Intent(this.getApplicationContext(),
					OwnItemDisplay.class));
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Each execute runs one load; because an AsyncTask instance can run only once, the retry path
	 * creates a new LoadCircularPages.
	 */
	private class LoadCircularPages extends
			AsyncTask<Context, Context, Integer> {

		private ShoppingList list = null;
		private Context context;
		private boolean success = false;
		private List<CircularPageSummary> pages = new ArrayList<CircularPageSummary>();

		@Override
		protected void onPreExecute() {
			// displays progress dialog
			StaticCircularPageDisplay.this.loadingDialog = ProgressDialog.show(
					StaticCircularPageDisplay.this, "",
					"Loading, Please wait ...", true);
		}

		@Override
		protected Integer doInBackground(Context... param) {
			// The application context passed to execute is kept so that displayImage can hand it
			// to the image task.
			this.context = param[0];
			Utilities
					.LogMessage("CircularItemDisplay",
							"Begin LoadCircularPages doInBackground");
			// The ShoppingList in the Constants, else loaded here (or waited for while another
			// screen loads it), off the UI thread.
			this.list = Constants.getShoppingList(this.context);

			try {
				StoreCircularSummary summary = (new StoreCircularSummary(
						StaticCircularPageDisplay.this.storeID))
						.populate(this.context);
				// Pages of other circular types are dropped; a null summary, or one whose pages
				// fail Utilities.hasData, leaves pages empty, which gives zero-length url arrays
				// and a successful but empty load.
				if (summary != null && Utilities.hasData(summary.getPages())) {
					for (CircularPageSummary page : summary.getPages()) {
						if (page.getCircularTypeID() == StaticCircularPageDisplay.this.circulartypeid) {
							this.pages.add(page);
						}
					}
				}
				Comparator<CircularPageSummary> compare = new Comparator<CircularPageSummary>() {
					public int compare(CircularPageSummary p1,
							CircularPageSummary p2) {
						return p1.getPageNumber().compareTo(p2.getPageNumber());
					}
				};
				// The arrays are sized before sorting, which only reorders the pages. After the
				// sort, pages numbered 3, 1, 2 fill index 0 with page 1, index 1 with page 2 and
				// index 2 with page 3.
				StaticCircularPageDisplay.this.largeImageUrls = new String[this.pages
						.size()];
				StaticCircularPageDisplay.this.smallImageUrls = new String[this.pages
						.size()];
				Collections.sort(this.pages, compare);
				for (int i = 0; i < this.pages.size(); i++) {
					StaticCircularPageDisplay.this.largeImageUrls[i] = this.pages
							.get(i).getImageUrl();
					StaticCircularPageDisplay.this.smallImageUrls[i] = this.pages
							.get(i).getSmallImageUrl();
				}
				this.success = true;
			} catch (NetworkErrorException e) {
				Utilities.LogMessage("Static Circular Pages", e.getMessage());
			}

			Utilities
					.LogMessage("CircularItemDisplay",
							"End LoadCircularPages doInBackground");
			// The result is always 0: onPostExecute tells a failed load by success.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog from onPreExecute is closed first so that it does not stay over the retry
			// alert or the loaded pages.
			if (StaticCircularPageDisplay.this.loadingDialog != null) {
				StaticCircularPageDisplay.this.loadingDialog.cancel();
			}
			if (!this.success) {
				StaticCircularPageDisplay.this.getAlertDialog(new View.OnClickListener() {
					public void onClick(View v) {
						(new LoadCircularPages()).execute(StaticCircularPageDisplay.this.getApplicationContext());
					}
				}).show();
			}
			// The adapter is set even after a failure; its getCount returns 0 while smallImageUrls
			// is null.
			StaticCircularPageDisplay.this.gallery.setAdapter(new ImageAdapter(
					StaticCircularPageDisplay.this.getApplicationContext()));
			StaticCircularPageDisplay.this.gallery
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							LoadCircularPages.this.displayImage(position);
						}
					});
			// With exactly one page there is nothing to choose from, so that page is shown at once
			// and the gallery is hidden; zero or several pages leave the gallery visible until a
			// thumbnail is tapped.
			if (Utilities
					.hasData(StaticCircularPageDisplay.this.smallImageUrls)
					&& StaticCircularPageDisplay.this.smallImageUrls.length == 1) {
				this.displayImage(0);
				StaticCircularPageDisplay.this.gallery.setVisibility(View.GONE);
				Utilities
						.LogMessage("CircularItemDisplay",
								"LoadCircularPages has no image urls");
			} else {
				StaticCircularPageDisplay.this.gallery
						.setVisibility(View.VISIBLE);
				Utilities.LogMessage("CircularItemDisplay",
						"LoadCircularPages has more than 1 url");
			}
		}

		/**
		 * Loads the large image for a gallery position into iv_page. Resetting the image matrix
		 * clears any transformation left from the previous page, so the new page starts
		 * untransformed. The image task shows its own progress dialog, which needs the activity
		 * rather than the application context.
		 */
		private void displayImage(int position) {
			String url = StaticCircularPageDisplay.this.largeImageUrls[position];
			StaticCircularPageDisplay.this.iv_page.getImageMatrix().reset();
			StaticCircularPageDisplay.this.iv_page.getImageMatrix()
					.postTranslate(0f, 0f);
			ImageUpdaterAsyncTask iua = new ImageUpdaterAsyncTask(
					url,
					StaticCircularPageDisplay.this.iv_page,
					StaticCircularPageDisplay.this.getApplicationContext());
			iua.setDisplayLoadingProgress(true);
			iua.setLoadingDialogContext( StaticCircularPageDisplay.this );
			iua.execute( context );
		}
	}

	/**
	 * Feeds the gallery one thumbnail per smallImageUrls entry; each position is also the index
	 * into largeImageUrls used when that thumbnail is tapped.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			this.context = c;
		}

		@Override
		public int getCount() {
			// the urls stay unset when loading the pages failed
			if (StaticCircularPageDisplay.this.smallImageUrls == null) {
				return 0;
			}
			return StaticCircularPageDisplay.this.smallImageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return StaticCircularPageDisplay.this.smallImageUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new ImageView and starts its own download; convertView is not
			// reused.
			ImageView iv = new ImageView(this.context);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setBackgroundColor(StaticCircularPageDisplay.this
					.getApplicationContext().getResources()
					.getColor(R.color.main_background));
			iv.setAdjustViewBounds(true);
			// With adjustViewBounds on, the 60 pixel height limit scales the thumbnail down while
			// keeping its aspect ratio.
			iv.setMaxHeight(60);
			iv.setPadding(10, 0, 10, 0);

			String url = StaticCircularPageDisplay.this.smallImageUrls[position];
			ImageUpdaterAsyncTask iua = new ImageUpdaterAsyncTask(url, iv,
					this.context);
			iua.execute(StaticCircularPageDisplay.this.getApplicationContext());
			return iv;
		}
	}
}
