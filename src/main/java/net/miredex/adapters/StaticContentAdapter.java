/*
 * Shows an array of StaticContent entries as an expandable list: one group per entry, titled by
 * its title, with one child that renders the entry's description as HTML. The array is taken from
 * contents.getItems() once, in the constructor, and group positions index straight into it.
 */
package net.miredex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.staticcontent.StaticContent;
import net.miredex.staticcontent.StaticContents;
import net.miredex.utilities.Utilities;

public class StaticContentAdapter extends BaseExpandableListAdapter {

	// Private Fields
	final Context context;
	final StaticContent[] source;
    private LayoutInflater layoutInflater;

	
	public StaticContentAdapter(Context context, StaticContents contents) {
		this.source = contents.getItems();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only child 0 exists, matching getChildrenCount; any other index yields null.
		return childPosition < 1 ? this.source[groupPosition] : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition < 1 ? this.source[groupPosition].getStaticContentID() : null;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		
		// Get the group content
		StaticContent content = source[groupPosition];
		
		// Wrap the content in an html document if needed
		String display = content.getDescription();
		// The check is case-sensitive, so "<p>Hi</p>" becomes
		// "<html><body><p>Hi</p></body></html>", and so does text starting with "<HTML>".
		if (!display.startsWith("<html>")) {
			display = String.format("<html><body>%s</body></html>", display);
		}

		// Load HTML
		WebView wv = new WebView(this.context);
		// A new WebView is built on every call, and the passed-in view is not reused.
		wv.loadDataWithBaseURL(null, display, "text/html", "utf-8", null);

		return wv;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the description.
		return 1;
	}

	@Override
	public StaticContent getGroup(int groupPosition) {
		return this.source[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return this.source.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return this.source[groupPosition].getStaticContentID();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// Only a view whose class is exactly TextView is reused; any subclass or other view causes
		// a new inflate.
		TextView textView;
		StaticContent content = this.source[groupPosition];

		// Try to reuse the view
		if (convertView != null && convertView.getClass() == TextView.class) {
			textView = (TextView)convertView;
		} else {
			// Load a new instance
			textView = (TextView)this.layoutInflater.inflate(R.layout.recipegroup, null);
		}
		
		// Set the text value
		textView.setPadding(40, 0, 0, 0);
		// The 40-pixel left padding above is set on every bind, so new and reused views get the
		// same indent.
		Utilities.setValue(textView, content.getTitle());

		// Return the text view
		return textView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
