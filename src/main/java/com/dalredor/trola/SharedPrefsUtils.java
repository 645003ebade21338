/*
 * Keeps the app's settings and its list of favourite stations in one private preferences file.
 * Favourites live as one JSON string shaped {"postaje": [[id, name, center], ...]}; each
 * favourites method reads and parses that string, and changes write the whole string back with a
 * synchronous commit. createSharedPrefs fills in missing defaults and is meant to run first, since
 * every favourites reader except isPriljubljena parses the stored string without a null check.
 * Settings are ints where 1 means on; the shake threshold is a decimal string.
 */
package com.dalredor.trola;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SharedPrefsUtils {
	private static final String TAG = "SharedPrefsUtils";
	private static final String PREFS = "TrolaPrefs";
	private static final String SETTINGS_SEARCHBOX_NAME= "searchbox";
	private static final int SETTINGS_SEARCHBOX_DEFAULT_VALUE = 1;
	private static final String SETTINGS_RELATIVE_NAME= "relatinicasi";
	private static final int SETTINGS_RELATIVE_DEFAULT_VALUE = 1;
	private static final String SETTINGS_SHAKE_NAME= "shake";
	private static final String SETTINGS_SHAKE_DEFAULT_VALUE= "2.0";
	private static final String PRILJUBLJENE_NAME= "priljubljene";
	/**
	 * An empty favourites list; deletePriljubljena also parses it to start its rebuilt list.
	 */
	private static final String PRILJUBLJENE_DEFAULT_VALUE= "{\"postaje\": []}";
	
	public static void createSharedPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Each key is written only when absent, so values the user already changed survive
		// repeated calls.
		if(!prefs.contains(SETTINGS_SEARCHBOX_NAME))
			editor.putInt(SETTINGS_SEARCHBOX_NAME, SETTINGS_SEARCHBOX_DEFAULT_VALUE);
		if(!prefs.contains(SETTINGS_RELATIVE_NAME))
			editor.putInt(SETTINGS_RELATIVE_NAME, SETTINGS_RELATIVE_DEFAULT_VALUE);
		if(!prefs.contains(SETTINGS_SHAKE_NAME))
			editor.putString(SETTINGS_SHAKE_NAME, SETTINGS_SHAKE_DEFAULT_VALUE);
		if(!prefs.contains(PRILJUBLJENE_NAME))
			editor.putString(PRILJUBLJENE_NAME, PRILJUBLJENE_DEFAULT_VALUE);
		editor.commit();
	}
	
	/**
	 * Builds a Postaje from each [id, name, center] entry, with center true only when it is 1. A
	 * JSONException is logged and the entries parsed before it are still returned, so a bad third
	 * entry gives a list of two.
	 */
	public static ArrayList<Postaje> getPriljubljene(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String priljubljene = prefs.getString(PRILJUBLJENE_NAME, null);
		ArrayList<Postaje> postaje = new ArrayList<Postaje>();
		try {
			JSONObject jo = new JSONObject(priljubljene);
			JSONArray ja = jo.getJSONArray("postaje");
			for(int i = 0; i < ja.length(); ++i){
				JSONArray postaja = ja.getJSONArray(i);
                postaje.add(new Postaje(postaja.getString(0), postaja.getString(1), postaja.getInt(2) == 1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postaje;
	}
	
	public static void printPriljubljene(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String priljubljene = prefs.getString(PRILJUBLJENE_NAME, null);
		Log.d(TAG,"Printing priljubljene..");
		try {
			JSONObject jo = new JSONObject(priljubljene);
			JSONArray ja = jo.getJSONArray("postaje");
			for(int i = 0; i < ja.length(); ++i){
				ja.getJSONArray(i);
			}
		} catch (JSONException e) {
			Log.d(TAG,"JSON ERROR");
			e.printStackTrace();
		}
	}
	
	public static void addPriljubljena(Context context, String id, String ime, int center){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String priljubljene = prefs.getString(PRILJUBLJENE_NAME, null);
		try {
			JSONObject jo = new JSONObject(priljubljene);
			JSONArray ja = jo.getJSONArray("postaje");
			boolean flag = false;
			// The duplicate check ignores case, so "ABC" and "abc" count as the same id; when a
			// match is found nothing is written.
			for(int i = 0; i < ja.length(); ++i){
				JSONArray postaja = ja.getJSONArray(i);
				if(postaja.getString(0).equalsIgnoreCase(id)){
					flag = true;
					break;
				}
			}
			if(!flag){
				JSONArray postaja = new JSONArray();
				postaja.put(id);
				postaja.put(ime);
				// center is stored as given; getPriljubljene reads only 1 as true, so a stored 2
				// comes back as false.
				postaja.put(center);
				ja.put(postaja);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PRILJUBLJENE_NAME, jo.toString());
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG,"JSON ERROR");
		}
	}
	
	public static void deletePriljubljena(Context context, String id){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String priljubljene = prefs.getString(PRILJUBLJENE_NAME, null);
		try {
			JSONObject jo = new JSONObject(priljubljene);
			JSONArray ja = jo.getJSONArray("postaje");
			// Builds a fresh array holding every entry whose id differs, which also drops several
			// entries that match the id in different case.
			JSONObject joNew = new JSONObject(PRILJUBLJENE_DEFAULT_VALUE);
			JSONArray jaNew = joNew.getJSONArray("postaje");
			boolean flag = false;
			for(int i = 0; i < ja.length(); ++i){
				JSONArray postaja = ja.getJSONArray(i);
				if(postaja.getString(0).equalsIgnoreCase(id))
					flag = true;
				else
					jaNew.put(postaja);
			}
			// Writes only when something was removed, so deleting an unknown id leaves the stored
			// string untouched.
			if(flag){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PRILJUBLJENE_NAME, joNew.toString());
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG,"JSON ERROR");
		}
	}
	
	public static boolean isPriljubljena(Context context, String id){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String priljubljene = prefs.getString(PRILJUBLJENE_NAME, null);
		try {
			// Unlike the other favourites readers, this one handles a missing key and returns
			// false.
			if(priljubljene != null){
				JSONObject jo = new JSONObject(priljubljene);
				JSONArray ja = jo.getJSONArray("postaje");
				for(int i = 0; i < ja.length(); ++i){
					JSONArray postaja = ja.getJSONArray(i);
					if(postaja.getString(0).equalsIgnoreCase(id))
						return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG,"JSON ERROR");
		}
		return false;
	}
	
	/**
	 * Toggles the favourite: if present it is removed and false returned, otherwise it is added
	 * and true returned.
	 */
	public static boolean dodajBrisiPriljubljena(Context context, String id, String ime, int center){
		if(isPriljubljena(context, id)){
			deletePriljubljena(context, id);
			return false;
		} else {
			addPriljubljena(context, id, ime, center);
			return true;
		}
	}
	
	public static void setNastavitevSearch(Context context, int value){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SETTINGS_SEARCHBOX_NAME, value);
		editor.commit();
	}
	
	public static boolean getNastavitevSearch(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Only the stored value 1 means on; 0 or any other number reads as off.
		int isSearch = prefs.getInt(SETTINGS_SEARCHBOX_NAME, SETTINGS_SEARCHBOX_DEFAULT_VALUE);
		if(isSearch == 1)
			return true;
		else
			return false;
	}
	
	public static void setNastavitevRelative(Context context, int value){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SETTINGS_RELATIVE_NAME, value);
		editor.commit();
	}
	
	public static boolean getNastavitevRelative(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int isRelative = prefs.getInt(SETTINGS_RELATIVE_NAME, SETTINGS_RELATIVE_DEFAULT_VALUE);
		if(isRelative == 1)
			return true;
		else
			return false;
	}
	
	public static void setShakeTreshold(Context context, double treshold){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as text, so 2.5 becomes "2.5"; getShakeTreshold parses it back with
		// Double.valueOf, which throws NumberFormatException if the text isn't a number.
		editor.putString(SETTINGS_SHAKE_NAME, String.valueOf(treshold));
		editor.commit();
	}
	
	public static double getShakeTreshold(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return Double.valueOf(prefs.getString(SETTINGS_SHAKE_NAME, SETTINGS_SHAKE_DEFAULT_VALUE));
	}
}
