/*
 * Shows a map of one station, chosen by the "idPostaje" intent extra, next to the user's current
 * position. onCreate builds the overlay item list with the current-position item first, using the
 * last network fix if it is in Ljubljana and the Tromostovje point otherwise. When extras are
 * present it then appends the station read from the database. The map centres on the station if
 * one was added, else on the current position. Location fixes, registered in onResume and dropped
 * in onPause, swap the current-position marker through MyOverlay.switchOverlayCurr.
 */
package com.dalredor.trola;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KartaActivity extends MapActivity implements LocationListener {

	MapView gMapView;
	MapController mc;
	LocationManager lm;
	private static final String TAG = "KartaActivity";
	/**
	 * Current position as a GeoPoint in microdegrees (degrees × 1E6), rebuilt on every location
	 * fix.
	 */
	GeoPoint trenutnaLokacija;
	Drawable marker;
	Drawable markerX;
	/**
	 * Centre point used when no station item exists; starts at the current position and is moved
	 * to the station point by getDbData4One.
	 */
	GeoPoint p;
	MyOverlay myOverlay;
	/**
	 * Reset to false in onResume; the first fix after that sets it and re-registers the location
	 * listener once.
	 */
	boolean foundLocation;
	ArrayList<Postaje> postaje;
	DataBaseHelper myDbHelper;
	double latMi = 46.048455;		//Mi, Ljubljana
	double longMi = 14.518261;
	double latTrzin = 46.128653;
	double longTrzin = 14.554632;
	double latStreli = 46.04496384;
	double longStreli = 14.51691532;
	double latTromostovje = 46.051277;	// Tromostovje
	double longTromostovje = 14.506094;

	String idPostaje = "";   // ce je putic postavljen na eno postajo

	/**
	 * Index 0 is always the current-position item added in onCreate; index 1, when present, is the
	 * station found in the database.
	 */
	private List<OverlayItem> items;
	
	int REQUEST_CODE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		FlurryAgent.setReportLocation(true);

		myDbHelper = null;
		foundLocation = false;
		p=null;
		trenutnaLokacija = null;
		gMapView = null;
		mc = null;
		
		setContentView(R.layout.karta);
		items = new ArrayList<OverlayItem>();
		
		gMapView = (MapView) findViewById(R.id.mapview);
		myOverlay = new MyOverlay(marker,this.getApplicationContext(),items);

		// Clears the map so the only overlay present is the one added at the end of onCreate.
		gMapView.getOverlays().clear();

		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Location old = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		gMapView.setSatellite(false);
		mc = gMapView.getController();
		mc.setZoom(17);

		gMapView.setBuiltInZoomControls(true);

		// Falls back to Tromostovje when there is no last network fix or it lies outside
		// Ljubljana; for example 46.051277 becomes 46051277 microdegrees.
		if (old != null && MyApp.isInLjubljana(old.getLatitude(),old.getLongitude())) {
			trenutnaLokacija = new GeoPoint(	(int) (old.getLatitude()*1E6), 
					(int)(old.getLongitude()*1E6));
		} else { // Tromostovje
			trenutnaLokacija = new GeoPoint(	(int) (latTromostovje*1E6), 
					(int)(longTromostovje*1E6));

		}
		// Bounds must be set to the intrinsic size, because a Drawable with empty bounds draws
		// nothing on the map.
		markerX = getResources().getDrawable(R.drawable.ic_maps_indicator_current_position_anim1);
		markerX.setBounds(0, 0, markerX.getIntrinsicWidth(), markerX.getIntrinsicHeight());
		OverlayItem trenutnaLokacijaOI = new OverlayItem(trenutnaLokacija, 	"trenutna", "lokacija");
		trenutnaLokacijaOI.setMarker(markerX);
		items.add(trenutnaLokacijaOI);
		
		p = trenutnaLokacija;

		// The station marker must be loaded before ReadDb4One, since getDbData4One assigns it to
		// the station item.
		marker = getResources().getDrawable(R.drawable.i_tabla);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		Bundle extras = getIntent().getExtras();

		if (extras != null){
			idPostaje = extras.getString("idPostaje");
			ReadDb4One();
		} 
		// More than one item means a station was appended, so the map centres on it rather than on
		// p.
		if (items.size() > 1) {
			mc.setCenter(items.get(1).getPoint());
		}else{
			mc.setCenter(p);
		}
		// Built only after every item is in the list, so the overlay starts with the full set.
		myOverlay = new MyOverlay(marker,this.getApplicationContext(),items);
		gMapView.getOverlays().add(myOverlay);
	}

	public void onResume() {
		super.onResume();
		foundLocation = false;

		// A return of 0 from startLocationProviders is treated as no location source being
		// available.
		if (MyApp.startLocationProviders(lm, this, this) == 0) {
			Toast.makeText(this, R.string.no_location_toast, Toast.LENGTH_LONG).show();	
		} 
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume so no fixes arrive while the activity is paused.
		lm.removeUpdates(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper exists only when a station lookup ran.
		if ( myDbHelper != null) {
			myDbHelper.close();
		}
	}

	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==REQUEST_CODE && resultCode==RESULT_CANCELED) {
			Settings.Secure.getString(
					getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		}		
	}
	/* ----------------------------------------------------------------------------*/

	private void ReadDb4One() {
		// If opening fails, the error is reported and loading still goes on. If the constructor
		// itself threw, myDbHelper stays null and getDbData4One creates the database before
		// opening it.
		try {   			
			myDbHelper = new DataBaseHelper(this);
			myDbHelper.openDataBase();
		} catch (Exception ex) {
			FlurryAgent.onError("ReadDb4One", ex.toString(), TAG);
		}
		postaje = getDbData4One();
	}
	/* ----------------------------------------------------------------------------*/
	private ArrayList<Postaje> getDbData4One() {
		// An IOException from createDataBase is turned into an Error, so the activity stops
		// instead of showing a map without data.
		if (myDbHelper==null){
			myDbHelper = new DataBaseHelper(this);
			try {
				myDbHelper.createDataBase();
				myDbHelper.openDataBase();
			} catch (SQLException sqle){
				throw sqle;
			} catch (IOException e) {
				throw new Error("Unable to create database");
			}
		}
		ArrayList<Postaje> postaje = new ArrayList<Postaje>();
		// Columns are read by position: 0 is the numeric id, 1 the name, 2 and 3 the latitude and
		// longitude already in microdegrees. The id is zero-padded, so 7 becomes "007".
		Cursor cursor = myDbHelper.getPostajaKoordinate(idPostaje);
		if (cursor.moveToFirst()) {
			Integer lat = cursor.getInt(2);
			Integer lng = cursor.getInt(3);
			// A zero coordinate means the station has no stored location; it gets a toast and no
			// map item.
			if ( lat!=0 && lng!=0 ) {
				postaje.add(
						new Postaje(
								String.format("%03d", cursor.getInt(0)),
								cursor.getString(1), 
								lat,lng
								));
				GeoPoint tocka = new GeoPoint(
						cursor.getInt(2),
						cursor.getInt(3));
				OverlayItem overlayI = new OverlayItem(tocka, cursor.getString(1),String.format("%03d",cursor.getInt(0)));
				overlayI.setMarker(marker);
				items.add(overlayI);
				p = tocka;
			}  else {
				Toast.makeText(this, "Nimam lokacije postaje", Toast.LENGTH_LONG).show();
			}
		}
		// The cursor is closed on every path that reaches this point, whether or not a row was
		// found.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return postaje;
	}
	
	/* ----------------------------------------------------------------------------*/
	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored.
		if (location == null) {
			
		} else {

			double lat = location.getLatitude();
			double lng = location.getLongitude();

			if ( lat == 0 ) {  // no valid fix, fall back to a default point
				lat = latStreli;
				lng = longStreli;
			}
			// Converts to microdegrees by truncation; for example 46.04496384 becomes 46044963.
			trenutnaLokacija = new GeoPoint((int) (lat * 1E6), (int)(lng * 1E6));
			OverlayItem lokacijaX = new OverlayItem(trenutnaLokacija, "trenutna", "lokacija");
			lokacijaX.setMarker(markerX);
			// Replaces the current-position item in the existing overlay; invalidate forces a
			// redraw.
			myOverlay.switchOverlayCurr(lokacijaX);
			gMapView.invalidate();
			// Every fix after the first ends here, after moving the marker.
			if (foundLocation == true ) {
				return;
			} else {
				
				foundLocation = true;
			}

			// On the first fix, all registrations are dropped and one is made again: GPS if it is
			// enabled, else the provider that sent this fix, with a minimum of 1000 ms and 500 m
			// between updates.
			lm.removeUpdates(this);
			
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, this);						
			} else {
				lm.requestLocationUpdates(location.getProvider(), 1000, 500, this);		
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	/* ----------------------------------------------------------------------------*/
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	/* ----------------------------------------------------------------------------*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean handled = true;
		if ( keyCode == KeyEvent.KEYCODE_I) {        //zoom In
			gMapView.getController().setZoom(gMapView.getZoomLevel()+1);
		}  else if (keyCode == KeyEvent.KEYCODE_O) {   //zoom Out
			gMapView.getController().setZoom(gMapView.getZoomLevel()-1);
		} else if (keyCode== KeyEvent.KEYCODE_S) {
			gMapView.setSatellite(true);	
		} else if (keyCode== KeyEvent.KEYCODE_T) {
			gMapView.setTraffic(true);
		} else if (keyCode==  KeyEvent.KEYCODE_BACK) {		
			this.finish();  
		} else {
			handled = false;
		}
		return handled;
	}
	/* ----------------------------------------------------------------------------*/
}
