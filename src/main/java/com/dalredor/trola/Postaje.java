/*
 * Stop record holding a number, a name, integer lat/lng and a center flag. It extends HashMap so
 * list adapters can look up the number and name by key, but get is overridden to return the fields
 * directly.
 */
package com.dalredor.trola;

import java.util.HashMap;

public class Postaje extends HashMap<String, String> {
	private static final long serialVersionUID = 12872473L;
	public static String KEY_STEVILKA = "stevilka";
	public static String KEY_IME = "ime";
	public static String KEY_LAT = "lat";
	public static String KEY_LNG = "lng";
	/**
	 * Key constants are public and non-final, so other code can reassign them and change what get
	 * matches.
	 */
	public static String KEY_CENTER = "center";
	
	public String stevilka;
	public String ime;
	public int lat;
	public int lng;
	public boolean center;
	
	/**
	 * Constructors without coordinates leave lat and lng at 0, and those without center leave it
	 * false.
	 */
	public Postaje(String stevilka, String ime) {
		super();
		this.stevilka = stevilka;
		this.ime = ime;
	}
	public Postaje(String stevilka, String ime, boolean center) {
		super();
		this.stevilka = stevilka;
		this.ime = ime;
		this.center = center;
	}
	public Postaje(String stevilka, String ime, int lat, int lng) {
		super();
		this.stevilka = stevilka;
		this.ime = ime;
		this.lat = lat;
		this.lng = lng;
	}
	public Postaje(String stevilka, String ime, int lat, int lng, boolean center) {
		super();
		this.stevilka = stevilka;
		this.ime = ime;
		this.lat = lat;
		this.lng = lng;
		this.center = center;
	}

	@Override
	public String get(Object key) {
		String ret = null;
		if (KEY_STEVILKA.equals(key)) {
			ret = stevilka;
		} else if (KEY_IME.equals(key)) {
			ret = ime;
		}
		return ret;
	}
	
	public int getLat() {
		return lat;
	}
	
	public int getLng() {
		return lng;
	}
	
	public String getIme() {
		return ime;
	}
	
	public String getStevilka() {
		return stevilka;
	}
	public boolean getCenter() {
		return center;
	}
}
