/*
 * Tests of the favourites tab: opening a favourite's arrivals, station search by number and by
 * name with its error cases, and the long-press menu. Before each test the ArrivalsServer is
 * started for the app and Trola is set up, and then Priljubljene is built through a controller
 * that is kept so a test can pause it. The list starts with 201 at position 0 and 205 at position
 * 1. shownTimes reads the answer that a request stored in MyApp; its first row holds the station
 * name and number.
 */
package com.dalredor.trola;

import static com.dalredor.trola.StartTest.idleUntil;
import static com.dalredor.trola.StartTest.nextStarted;
import static com.dalredor.trola.StartTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredor.trola.stub.ArrivalsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PriljubljeneTest {
	private ArrivalsServer server;
	private ActivityController<Priljubljene> controller;
	private Priljubljene tab;
	private ListView list;

	@Before
	public void openFavouritesTab() throws Exception {
		server = ArrivalsServer.startForApp();
		Intent trola = startApp();
		Robolectric.buildActivity(Trola.class, trola).setup();
		controller = Robolectric.buildActivity(Priljubljene.class).setup();
		tab = controller.get();
		list = (ListView) tab.findViewById(R.id.list);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The search uses whatever the EditText holds when okpostaja is clicked.
	 */
	private void search(String query) {
		((EditText) tab.findViewById(R.id.insertpostaja)).setText(query);
		tab.findViewById(R.id.okpostaja).performClick();
	}

	/** The newest alert that is not the progress dialog shown while a request runs. */
	static AlertDialog latestAlert() throws InterruptedException {
		// ProgressDialog is itself an AlertDialog, so without the instanceof check the progress
		// dialog of a running request would be returned.
		idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
				|| ShadowAlertDialog.getLatestAlertDialog() == null), 5000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String[][] shownTimes() {
		return ((MyApp) RuntimeEnvironment.getApplication()).getPrihodi();
	}

	@Test
	public void tappingAFavouriteOpensItsArrivals() throws Exception {
		list.performItemClick(null, 0, 0);
		Intent intent = nextStarted(5000);
		assertEquals(Prihodi.class.getName(), intent.getComponent().getClassName());
		// Row 0 is the station name and number, and row 1 starts with the line number and name
		// joined by a space.
		assertEquals("Konzorcij", shownTimes()[0][0]);
		assertEquals("201", shownTimes()[0][1]);
		assertEquals("1 Mestni log", shownTimes()[1][0]);
	}

	@Test
	public void searchRejectsShortQueriesAndReportsMissesAndFailures() throws Exception {
		TextView label = (TextView) tab.findViewById(R.id.labelpostaja);
		// A one-letter query is refused, and the label says the query is too short.
		search("k");
		assertTrue(label.getText().toString().contains("- prekratko -"));

		search("Nobena");
		idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		assertEquals(tab.getString(R.string.brez_zadetkov), ShadowToast.getTextOfLatestToast());

		// Nothing listens on port 1 of the local host, so the number search below ends in the
		// weak-connection alert.
		System.setProperty(PrihodiHelper.URL_PROPERTY, "http://127.0.0.1:1/wap.aspx");
		search("201");
		assertTrue(shadowOf(latestAlert()).getMessage().toString().contains("Slaba povezava"));
	}

	@Test
	public void searchByNumberOpensThatStationAndByNameOffersAChoice() throws Exception {
		// A query made only of a station number opens that station directly, without a chooser.
		search("203");
		assertEquals(Prihodi.class.getName(), nextStarted(5000).getComponent().getClassName());
		assertEquals("Pošta", shownTimes()[0][0]);

		// A name with a single match also opens directly; Stožice is station 213.
		search("Stožice");
		assertEquals(Prihodi.class.getName(), nextStarted(5000).getComponent().getClassName());
		assertEquals("213", shownTimes()[0][1]);

		search("Konzorcij");
		controller.pause(); // the user leaves before the answer comes
		// The chooser still appears after the pause, and choosing an item still starts Prihodi.
		AlertDialog chooser = latestAlert();
		// Konzorcij matches two stations, and item 1 is 202.
		assertEquals(2, shadowOf(chooser).getAdapter().getCount());
		shadowOf(chooser).clickOnItem(1);
		assertEquals(Prihodi.class.getName(), nextStarted(5000).getComponent().getClassName());
		String[][] chosen = shownTimes();
		assertEquals("202", chosen[0][1]);
		assertEquals("3 Bavarski dvor", chosen[1][0]);
		// In the answer for 202, rows 2 and 3 carry "cas" and "n" in their third column.
		assertEquals("cas", chosen[2][2]);
		assertEquals("n", chosen[3][2]);
	}

	private void contextItem(int id, int position) {
		// The position is used as the row id too.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		tab.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	@Test
	public void contextMenuShowsTheMapAndDeletesAFavourite() throws Exception {
		// Item id 1 at position 1 opens the map for 205, the second favourite.
		contextItem(1, 1);
		Intent map = shadowOf(tab).getNextStartedActivity();
		assertEquals(KartaActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("205", map.getStringExtra("idPostaje"));

		contextItem(2, 0);
		assertEquals(1, list.getCount()); // the list knows of the removal
		// The count already dropped before any layout; idling, measuring and laying out let the
		// ListView catch up before its remaining item is read.
		ShadowLooper.idleMainLooper();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(1, list.getAdapter().getCount());
		// The row left is a Postaje whose stevilka is 205, and 201 is no longer stored as a
		// favourite.
		assertEquals("205", ((Postaje) list.getAdapter().getItem(0)).stevilka);
		assertFalse(SharedPrefsUtils.isPriljubljena(tab, "201"));
	}
}
