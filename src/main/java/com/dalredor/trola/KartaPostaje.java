/*
 * Shows every station on a map together with the user's current position. onCreate puts the
 * current-position item first in items, then calls buildMap. buildMap shows a progress dialog and
 * starts a worker thread that loads station points from MyApp.getPostajePoints. The worker then
 * builds MyOverlay on the UI thread and dismisses the dialog. Location fixes move the
 * current-position marker and pan to it when inside Ljubljana; the first fix re-registers the
 * listener. Cancelling the dialog calls MyApp.slowDownThread and closes the activity.
 */
package com.dalredor.trola;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class KartaPostaje extends MapActivity implements LocationListener {

	private static final String TAG = "KartaPostaje";

	/**
	 * Created by showProgressDialog; dismissed by the worker's final UI runnable, or in onDestroy
	 * if the activity goes away first.
	 */
	ProgressDialog pDialog; 

	MapView gMapView = null;
	MapController mc = null;
	LocationManager lm;
	GeoPoint trenutnaLokacija = null;
	Drawable marker;
	Drawable markerX;

	MyOverlay myOverlay;
 /**
  * Worker started by buildMap to load station points off the UI thread.
  */
 Thread t;
	double latMi = 46.048455;		//Mi, Ljubljana
	double longMi = 14.518261;
	double latTrzin = 46.128653;
	double longTrzin = 14.554632;
	double latStreli = 46.04496384;
	double longStreli = 14.51691532;
	double latTromostovje = 46.051277;	// Tromostovje
	double longTromostovje = 14.506094;

	/**
	 * Index 0 is the current-position item from onCreate; station points are appended by the
	 * worker thread.
	 */
	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	/**
	 * Reset in onResume; the first handled fix sets it and re-registers the listener.
	 */
	boolean foundLocation = false;

	int REQUEST_CODE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		FlurryAgent.setReportLocation(true);

		setContentView(R.layout.karta);
		Log.d(TAG,"..on create KartaPostaje");

		gMapView = (MapView) findViewById(R.id.mapview);
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Location old = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		gMapView.setSatellite(false);
		mc = gMapView.getController();
		mc.setZoom(17);				// Zoom 1 is world view
		// Same fallback as the single-station map: the last network fix if it is in Ljubljana,
		// else Tromostovje.
		if (old != null && MyApp.isInLjubljana(old.getLatitude(),old.getLongitude())) {
			trenutnaLokacija = new GeoPoint(	(int) (old.getLatitude()*1E6), 
					(int)(old.getLongitude()*1E6));
		} else { // Tromostovje
			trenutnaLokacija = new GeoPoint(	(int) (latTromostovje*1E6), 
					(int)(longTromostovje*1E6));
		}
		markerX = getResources().getDrawable(R.drawable.ic_maps_indicator_current_position_anim1);
		markerX.setBounds(0, 0,  markerX.getIntrinsicWidth(), markerX.getIntrinsicHeight());
		OverlayItem trenutnaLokacijaOI = new OverlayItem(trenutnaLokacija, 	"trenutna", "lokacija");
		trenutnaLokacijaOI.setMarker(markerX);
		items.add(trenutnaLokacijaOI);

		marker = getResources().getDrawable(R.drawable.i_tabla);        
		marker.setBounds(0, 0,  marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

		gMapView.setBuiltInZoomControls(true);
		// Cleared just before buildMap assigns a new dialog through showProgressDialog.
		pDialog = null;
		buildMap();

	} 

	public void buildMap() {	
		showProgressDialog("Postavljam postaje, počakaj...");
		// run() centres the map, adds the station points and the overlay, then dismisses the
		// dialog. Only the points are loaded on the worker; the map is changed on the UI thread.
		t = new Thread() {

			public void run() {

				runOnUiThread(new Runnable() {
					public void run() {
						if ( trenutnaLokacija != null) {
							mc.setCenter(trenutnaLokacija);
						} else {
							mc.setCenter(new GeoPoint((int) (latMi*1E6), (int)(longMi*1E6)));
						}
					}
				});
		
				// Points are loaded only while items holds fewer than 500 entries; otherwise the
				// existing list is reused.
				if ( items.size() < 500 ){			
					Log.v(TAG, "Točke še niso doma: " + String.valueOf(items.size()));
					ArrayList<OverlayItem> list = ((MyApp)getApplicationContext()).getPostajePoints(marker);
					// Every returned point gets the station marker so all stations draw the same
					// way.
					for(int i=0; i< list.size(); i++) {
						list.get(i).setMarker(marker);
					}
					// Runs before the second UI runnable is posted, so the overlay is built from
					// the complete list.
					items.addAll(list);
					Log.v(TAG, "Točke so doma: " + String.valueOf(items.size()));
				} else
					Log.v(TAG,"Točke so itak že");	
				runOnUiThread(new Runnable() {
					public void run() {
						myOverlay = new MyOverlay(marker,getApplicationContext(),items);
						gMapView.getOverlays().add(myOverlay);
						gMapView.postInvalidate();
						// Dismissed only after the overlay is on the map, so the dialog covers the
						// whole load.
						pDialog.dismiss();
					}
				});
				
				
			}
		  };
		t.start();
	}

	@Override 
	public void onResume() {
		Log.d(TAG,"..on resume");
		super.onResume();
		foundLocation = false;
		// A return of 0 from startLocationProviders is treated as no location source being
		// available.
		if (MyApp.startLocationProviders(lm, this, this) == 0) {
			Log.w(TAG, "GPS not on");
			Toast.makeText(this, R.string.no_location_toast, Toast.LENGTH_LONG).show();	
		} 
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Stops the fixes that onResume registered.
	    lm.removeUpdates(this);
	}

	@Override
	protected void onDestroy() {	   
		super.onDestroy();
		Log.d(TAG,".. on destroy");
		// Dismisses the dialog if the activity is destroyed while it is still showing.
		if (pDialog!= null)
			pDialog.dismiss();
	}

	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/* ----------------------------------------------------------------------------*/
	@Override
	public void onLocationChanged(Location location) {		
		Log.d(TAG,"LOCATION CHANGED");

		// Fixes that arrive before the worker has built myOverlay are dropped and leave
		// foundLocation false. The first fix after the overlay exists therefore does the
		// re-registration.
		if (location != null && myOverlay!=null) {
			Log.d(TAG,"LOCATION CHANGED by " + location.getProvider());

			double lat = location.getLatitude();
			double lng = location.getLongitude();

			Log.d(TAG,lat +","+lng);

			trenutnaLokacija = new GeoPoint((int) (lat * 1E6), (int)(lng * 1E6));
			OverlayItem lokacijaOI = new OverlayItem(trenutnaLokacija,"trenutna", "lokacija");
			lokacijaOI.setMarker(markerX);		
			myOverlay.switchOverlayCurr(lokacijaOI);

			// The marker moves for any fix, but the map pans only for positions inside Ljubljana.
			if (MyApp.isInLjubljana(lat,lng)) {				
				mc.animateTo(trenutnaLokacija); 			
			}
			
			if (foundLocation == true ) { 
				return;
			} else {
				foundLocation = true;
			} 

			// On the first fix, every registration is removed and one is made again: GPS if
			// enabled, else this fix's provider, with at least 1000 ms and 500 m between updates.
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
		Log.d(TAG,"onProviderDisabled");            
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(TAG,"onProviderEnabled");       
		// Re-registers location providers whenever one is switched on.
		MyApp.startLocationProviders(lm, this, this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d("PIJA", "onStatusChanged");            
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
		if ( keyCode == KeyEvent.KEYCODE_I) { //zoom In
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
	private void showProgressDialog(String message) {
		// The dialog is cancelable, so Back can close it without ending the load. The cancel
		// button instead calls slowDownThread and finishes the activity.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(message);
		pDialog.setCancelable(true);
		pDialog.setButton(
				getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG,"Cancel on progress dialog");   
						((MyApp)getApplicationContext()).slowDownThread();
						KartaPostaje.this.finish();
					}
				});
		pDialog.show();
	}

}
