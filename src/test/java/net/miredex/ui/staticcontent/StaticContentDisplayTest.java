/*
 * Opens the Mobile Deals tile from Home and checks that StaticContentDisplay shows one expandable
 * group per promotion. Each group has a title, and a WebView child loaded with that promotion's
 * HTML. StoreUtilities.getStore(31, context) runs before Home is built. The expected order puts
 * the East store's exclusive ahead of the chain-wide deal.
 */
package net.miredex.ui.staticcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.entities.store.StoreUtilities;
import net.miredex.ui.Link;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StaticContentDisplayTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void mobileDealsTileShowsEachPromotionsTitleAndHtmlBody() {
		Context context = RuntimeEnvironment.getApplication();
		// store 31 has a deal of its own besides the chain's
		StoreUtilities.getStore(31, context);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		GridView grid = home.findViewById(R.id.home_gv_home);
		// All six tiles must be present before the loop can find Mobile Deals by its text id.
		Backend.waitFor(() -> grid.getAdapter().getCount() == 6);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Link) grid.getAdapter().getItem(i)).getTextId() == R.string.home_mobileDeals) {
				shadowOf(grid).performItemClick(i);
			}
		}
		// The tile click starts StaticContentDisplay; its intent is reused to build the screen.
		Intent intent = shadowOf(home).getNextStartedActivity();

		StaticContentDisplay deals = Robolectric.buildActivity(StaticContentDisplay.class, intent).setup().get();
		ExpandableListView list = deals.findViewById(R.id.staticcontentdisplay_elv_content);
		// The adapter is set only once the promotions have arrived.
		Backend.waitFor(() -> list.getExpandableListAdapter() != null);

		assertEquals("Mobile Deals", ((TextView) deals.findViewById(R.id.header_txt_subtitle)).getText().toString());
		// By then the loading dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> shown = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Group views are built with no convertView, and each group's view is read as a
			// TextView holding the title.
			shown.add(((TextView) adapter.getGroupView(g, true, null, list)).getText().toString());
			WebView body = (WebView) adapter.getChildView(g, 0, true, null, list);
			// The body is read from the last loadDataWithBaseURL call on the group's only child, a
			// WebView.
			shown.add(shadowOf(body).getLastLoadDataWithBaseURL().data);
		}
		assertEquals(Arrays.asList(
				"East Store Exclusive", "<html><body><p>Free coffee with any bakery purchase at our East store.</p></body></html>",
				"Mobile Deals", "<html><body><p>Save $5 on an order of $50 or more this week. Show this screen at checkout.</p></body></html>"), shown);
	}
}
