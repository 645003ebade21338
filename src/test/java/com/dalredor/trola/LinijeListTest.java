/*
 * Checks the expandable list of lines: its three groups, the title and stations of group 1, and
 * what a tap on a station and its context menu item do. ArrivalsServer is started for the app
 * first and stopped in finally, so a failed assertion does not leave it running for the next test.
 */
package com.dalredor.trola;

import static com.dalredor.trola.StartTest.nextStarted;
import static com.dalredor.trola.StartTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalredor.trola.stub.ArrivalsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinijeListTest {

	@Test
	public void expandedLineListsItsStationsAndATapOpensTheirArrivals() throws Exception {
		ArrivalsServer server = ArrivalsServer.startForApp();
		try {
			startApp();
			LinijeList lines = Robolectric.buildActivity(LinijeList.class).setup().get();
			ExpandableListView list = lines.getExpandableListView();
			assertEquals(3, lines.mAdapter.getGroupCount());
			// Group and child rows are taken straight from the adapter, and a group row joins the
			// line number and the line name with a space.
			View group = lines.mAdapter.getGroupView(1, false, null, list);
			assertEquals("3 Rudnik - Bavarski dvor", ((TextView) group).getText().toString());
			list.expandGroup(1);
			// Child 1 of group 1 is the line's second station, shown as its number and then its
			// name.
			TextView child = (TextView) lines.mAdapter.getChildView(1, 1, false, null, list);
			assertEquals("202 Konzorcij", child.getText().toString());

			// The last three arguments are group 1, child 1 and id 1; the tap starts Prihodi and
			// leaves the fetched arrivals in MyApp.
			lines.onChildClick(list, child, 1, 1, 1);
			assertEquals(Prihodi.class.getName(), nextStarted(5000).getComponent().getClassName());
			assertNotNull(((MyApp) lines.getApplication()).getPrihodi());

			// The packed position holds both group 1 and child 1 in one long, which the handler
			// needs in order to find the same station the tap used.
			long packed = ExpandableListView.getPackedPositionForChild(1, 1);
			ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(child, packed, 1);
			lines.onContextItemSelected(new RoboMenuItem() {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					return info;
				}
			});
			assertEquals("202 Konzorcij: Child 1 clicked in group 1", ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}
}
