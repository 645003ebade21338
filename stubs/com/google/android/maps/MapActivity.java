/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which is not served: the activity base
 * class that a MapView lives in.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
