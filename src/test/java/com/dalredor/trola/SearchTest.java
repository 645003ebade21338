package com.dalredor.trola;

import static com.dalredor.trola.PriljubljeneTest.latestAlert;
import static com.dalredor.trola.StartTest.idleUntil;
import static com.dalredor.trola.StartTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private ArrivalsServer server;

	@Before
	public void startApplication() throws Exception {
		server = ArrivalsServer.startForApp();
		startApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Resumed but not made visible, so a test can pause the screen before the answer comes. */
	private static ActivityController<Prihodi> search(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), Prihodi.class);
		return Robolectric.buildActivity(Prihodi.class, intent).create().start().postCreate(null).resume();
	}

	@Test
	public void suggestionOpensTheArrivalsOfThatStation() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri suggest = Uri.parse("content://postaje/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/");
		assertNull(resolver.query(Uri.withAppendedPath(suggest, "k"), null, null, null, null));
		Cursor suggestions = resolver.query(Uri.withAppendedPath(suggest, "konz"), null, null, null, null);
		assertEquals(2, suggestions.getCount());
		suggestions.moveToFirst();
		assertEquals("Konzorcij", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		String data = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
		assertEquals("201", data);

		Prihodi prihodi = search(new Intent(Intent.ACTION_VIEW, Uri.parse(data))).get();
		TextView station = (TextView) prihodi.findViewById(R.id.st_postaje);
		idleUntil(() -> station.getText().toString().equals("201"), 5000);
	}

	@Test
	public void typedSearchWithSeveralStationsOffersAChoice() throws Exception {
		ActivityController<Prihodi> screen = search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Bavarski dvor"));
		Prihodi prihodi = screen.get();
		screen.pause(); // the answer comes while the screen is paused
		AlertDialog chooser = latestAlert();
		assertEquals(2, shadowOf(chooser).getAdapter().getCount());
		shadowOf(chooser).clickOnItem(1);
		assertEquals("206", ((TextView) prihodi.findViewById(R.id.st_postaje)).getText().toString());
		assertEquals("Bavarski dvor", ((TextView) prihodi.findViewById(R.id.imepostaje)).getText().toString());

		screen.stop().restart().start().resume(); // back from the map, the choice stays
		assertSame(chooser, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("206", ((TextView) prihodi.findViewById(R.id.st_postaje)).getText().toString());
	}
}
