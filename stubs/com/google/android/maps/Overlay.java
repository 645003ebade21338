/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which is not served: something drawn on
 * a MapView that may take taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
