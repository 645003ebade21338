/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which is not served. It draws no map
 * tiles: a plain background (darker in satellite mode) with its overlays on top, a centre and a
 * zoom level that fix the pixel to microdegree scale, and a tap handed to the overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends View {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private volatile GeoPoint center = new GeoPoint(0, 0);
	private volatile int zoomLevel = MIN_ZOOM;
	private boolean satellite;
	private boolean traffic;
	private boolean builtInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	int setZoomLevel(int level) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		postInvalidate();
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	void setMapCenter(GeoPoint point) {
		center = point;
		postInvalidate();
	}

	public void setSatellite(boolean on) {
		satellite = on;
		postInvalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setTraffic(boolean on) {
		traffic = on;
		postInvalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/** Microdegrees per pixel: 256 pixels span the whole world at zoom 0. */
	private double microdegreesPerPixel() {
		return 360e6 / (256.0 * (1 << zoomLevel));
	}

	public Point toPixels(GeoPoint point) {
		double scale = microdegreesPerPixel();
		return new Point(
				(int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) / scale),
				(int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) / scale));
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = microdegreesPerPixel();
		return new GeoPoint(
				(int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) * scale),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) * scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(40, 60, 40) : Color.rgb(225, 225, 215));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/** A tap goes to the overlays from the top one down, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		GeoPoint point = fromPixels((int) event.getX(), (int) event.getY());
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(point, this)) {
				return true;
			}
		}
		return false;
	}
}
