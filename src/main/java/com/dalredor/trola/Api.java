package com.dalredor.trola;

import android.util.Log;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the timetable API. The base address is read from the system property
 * trola.api.url, with BASE_URL as its default.
 */
public final class Api {
	private static final String TAG = "Api";
	private static final String BASE_URL = "https://transit-api.example";
	static final String URL_PROPERTY = "trola.api.url";

	private Api() {
	}

	/**
	 * Returns the lines as the API sends them, or null when the request or the JSON fails.
	 */
	public static JSONObject getLines() {
		try {
			URL url = new URL(System.getProperty(URL_PROPERTY, BASE_URL) + "/lines");
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			try {
				if (uc.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				return new JSONObject(PrihodiHelper.toString(uc.getInputStream()));
			} finally {
				uc.disconnect();
			}
		} catch (Exception ex) {
			Log.w(TAG, "getLines failed: " + ex);
			return null;
		}
	}
}
