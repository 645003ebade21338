package com.dalredor.trola;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Application object: sets up the preferences, holds the last arrivals result, reads the lines
 * from assets/linije.json and builds the station map points once in the background.
 */
public class MyApp extends Application {
	private static final String LINIJE_ASSET = "linije.json";
	private static final double LAT_MIN = 45.95, LAT_MAX = 46.15, LNG_MIN = 14.35, LNG_MAX = 14.70;

	private String[][] prihodi;
	private ArrayList<JSONArray> linije;
	private ArrayList<ArrayList<JSONArray>> linijePostaje;
	private ArrayList<OverlayItem> postajePoints;
	private Thread mapThread;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPrefsUtils.createSharedPrefs(this);
	}

	public String[][] getPrihodi() {
		return prihodi;
	}

	public void setPrihodi(String[][] prihodi) {
		this.prihodi = prihodi;
	}

	/** Groups [number, name] of every line, in the order of the asset. */
	public ArrayList<JSONArray> getLinijeJson() {
		readLinije();
		return linije;
	}

	/** For each line, its stations as [id, name]. */
	public ArrayList<ArrayList<JSONArray>> getLinijePostajeJson() {
		readLinije();
		return linijePostaje;
	}

	private synchronized void readLinije() {
		if (linije != null) {
			return;
		}
		linije = new ArrayList<JSONArray>();
		linijePostaje = new ArrayList<ArrayList<JSONArray>>();
		try {
			InputStream in = getAssets().open(LINIJE_ASSET);
			JSONArray ja = new JSONObject(PrihodiHelper.toString(in)).getJSONArray("linije");
			in.close();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject linija = ja.getJSONObject(i);
				linije.add(new JSONArray().put(linija.getString("stevilka")).put(linija.getString("ime")));
				JSONArray postaje = linija.getJSONArray("postaje");
				ArrayList<JSONArray> list = new ArrayList<JSONArray>(postaje.length());
				for (int j = 0; j < postaje.length(); j++) {
					list.add(postaje.getJSONArray(j));
				}
				linijePostaje.add(list);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Unable to read " + LINIJE_ASSET, e);
		}
	}

	public static boolean isInLjubljana(double lat, double lng) {
		return lat >= LAT_MIN && lat <= LAT_MAX && lng >= LNG_MIN && lng <= LNG_MAX;
	}

	/**
	 * Asks every enabled provider, GPS and network, for updates and returns how many it asked.
	 */
	public static int startLocationProviders(LocationManager lm, Context context, LocationListener listener) {
		int started = 0;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (lm.isProviderEnabled(provider)) {
				lm.requestLocationUpdates(provider, 1000, 500, listener);
				started++;
			}
		}
		return started;
	}

	/** Starts building the station points in the background, once. */
	public synchronized void buildMap() {
		if (postajePoints != null || mapThread != null) {
			return;
		}
		mapThread = new Thread() {
			@Override
			public void run() {
				ArrayList<OverlayItem> points = readPoints();
				synchronized (MyApp.this) {
					postajePoints = points;
					mapThread = null;
				}
			}
		};
		mapThread.start();
	}

	private ArrayList<OverlayItem> readPoints() {
		ArrayList<OverlayItem> points = new ArrayList<OverlayItem>();
		DataBaseHelper db = new DataBaseHelper(this);
		try {
			db.createDataBase();
			db.openDataBase();
			Cursor c = db.getPostajeKoordinate();
			while (c.moveToNext()) {
				points.add(new OverlayItem(new GeoPoint(c.getInt(2), c.getInt(3)), c.getString(1),
						String.format("%03d", c.getInt(0))));
			}
			c.close();
		} catch (IOException e) {
			throw new IllegalStateException("Unable to create database", e);
		} finally {
			db.close();
		}
		return points;
	}

	/**
	 * Waits for the points that buildMap started, or builds them now, and returns a new list of
	 * them with the given marker.
	 */
	public ArrayList<OverlayItem> getPostajePoints(Drawable marker) {
		Thread t;
		synchronized (this) {
			t = mapThread;
		}
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			if (postajePoints == null) {
				postajePoints = readPoints();
			}
			ArrayList<OverlayItem> list = new ArrayList<OverlayItem>(postajePoints.size());
			for (OverlayItem item : postajePoints) {
				item.setMarker(marker);
				list.add(item);
			}
			return list;
		}
	}

	/** Lets the point builder yield to the UI, as when the user gives up waiting for the map. */
	public synchronized void slowDownThread() {
		if (mapThread != null) {
			mapThread.setPriority(Thread.MIN_PRIORITY);
		}
	}
}
