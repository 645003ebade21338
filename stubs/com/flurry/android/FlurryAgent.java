/*
 * Stand-in for the Flurry analytics library, which is not served: every call only writes a log
 * line, nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void setReportLocation(boolean reportLocation) {
		Log.d(TAG, "report location " + reportLocation);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event " + eventId + " " + parameters);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.d(TAG, "error " + errorId + " " + message + " in " + errorClass);
	}
}
