/*
 * Robolectric tests of the two map screens: KartaActivity, opened for one station number, and
 * KartaPostaje, reached through Trola's second tab. Each test calls startApp first, then builds
 * the activity with setup, which takes it through create, start and resume before the map is read.
 * A marker is checked by tapping the topmost overlay at its point and reading the latest toast,
 * where the station's name and number appear as one string.
 */
package com.dalredor.trola;

import static com.dalredor.trola.StartTest.idleUntil;
import static com.dalredor.trola.StartTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KartaTest {

	/**
	 * The station number goes in as the idPostaje extra, the same extra that the favourites
	 * context menu puts on its map intent.
	 */
	private static KartaActivity stationMap(String idPostaje) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KartaActivity.class)
				.putExtra("idPostaje", idPostaje);
		return Robolectric.buildActivity(KartaActivity.class, intent).setup().get();
	}

	private static String tap(MapView map, GeoPoint point) {
		// Only the last overlay added is tapped, so the markers under test must be on the overlay
		// added last.
		ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) map.getOverlays().get(map.getOverlays().size() - 1);
		Point onScreen = map.toPixels(point); // the marker stands just above its point
		assertTrue(overlay.onTap(map.fromPixels(onScreen.x, onScreen.y - 2), map));
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Compares whole microdegrees, so 46.0519 degrees has to be given as 46051900.
	 */
	private static void assertCentre(int latitudeE6, int longitudeE6, MapView map) {
		assertEquals(latitudeE6, map.getMapCenter().getLatitudeE6());
		assertEquals(longitudeE6, map.getMapCenter().getLongitudeE6());
	}

	@Test
	public void stationMapCentresOnTheStationAndAnswersTheMapKeys() throws Exception {
		startApp();
		KartaActivity karta = stationMap("201");
		MapView map = karta.findViewById(R.id.mapview);
		GeoPoint konzorcij = new GeoPoint(46051900, 14503600);
		assertCentre(46051900, 14503600, map);
		assertEquals("Konzorcij 201", tap(map, konzorcij));

		// One zoom-in key gives 18, and the two zoom-out keys then take 18 to 16, one level per
		// key.
		karta.onKeyDown(KeyEvent.KEYCODE_I, null);
		assertEquals(18, map.getZoomLevel());
		karta.onKeyDown(KeyEvent.KEYCODE_O, null);
		karta.onKeyDown(KeyEvent.KEYCODE_O, null);
		assertEquals(16, map.getZoomLevel());
		karta.onKeyDown(KeyEvent.KEYCODE_S, null);
		karta.onKeyDown(KeyEvent.KEYCODE_T, null);
		assertTrue(map.isSatellite() && map.isTraffic());

		// 46.0557 and 14.5081 degrees become 46055700 and 14508100 microdegrees, the point that is
		// tapped below.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(46.0557);
		fix.setLongitude(14.5081);
		karta.onLocationChanged(fix);
		assertEquals("trenutna lokacija", tap(map, new GeoPoint(46055700, 14508100)));
	}

	@Test
	public void stationWithoutCoordinatesGivesAToastAndTheUsersPosition() throws Exception {
		startApp();
		KartaActivity karta = stationMap("215");
		assertEquals("Nimam lokacije postaje", ShadowToast.getTextOfLatestToast());
		MapView map = karta.findViewById(R.id.mapview);
		// Station 215 has no stored location, so the map shows the same centre that the nearby tab
		// checks below.
		assertCentre(46051277, 14506094, map);
	}

	@Test
	public void nearbyTabShowsEveryStationAroundTheUser() throws Exception {
		Trola trola = Robolectric.buildActivity(Trola.class, startApp()).setup().get();
		TabHost tabs = trola.getTabHost();
		tabs.setCurrentTab(1);
		Intent intent = new Intent(); // the tab's intent names the alias Bliznje
		intent.setComponent(new ComponentName(trola, "com.dalredor.trola.Bliznje"));
		// Resolving the alias through the package manager checks the manifest's targetActivity,
		// not just the intent the tab holds.
		String target = trola.getPackageManager().getActivityInfo(intent.getComponent(), 0).targetActivity;
		assertEquals(KartaPostaje.class.getName(), target);

		KartaPostaje nearby = Robolectric.buildActivity(KartaPostaje.class, intent).setup().get();
		MapView map = nearby.findViewById(R.id.mapview);
		// setup can return before the station overlay is on the map, so the test idles until
		// exactly one overlay is present before reading the centre.
		idleUntil(() -> map.getOverlays().size() == 1, 5000);
		assertCentre(46051277, 14506094, map);
		assertEquals("Bavarski dvor 205", tap(map, new GeoPoint(46057700, 14505300)));
	}
}
