/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which is not served: moves and zooms its
 * MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
