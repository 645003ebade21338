/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which is not served: keeps the items
 * that populate() reads from the subclass, draws each one's marker at its point and hands a tap
 * on a marker to onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private volatile List<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		List<Item> fresh = new ArrayList<Item>(size());
		for (int i = 0; i < size(); i++) {
			fresh.add(createItem(i));
		}
		items = fresh;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected void setLastFocusedIndex(int i) {
		lastFocusedIndex = i;
	}

	public int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	/** Sets the bounds so that the bottom centre of the drawable lies on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			marker.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return marker;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return boundCenterBottom(marker != null ? marker : defaultMarker);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (Item item : items) {
			Drawable marker = markerOf(item);
			if (marker == null) {
				continue;
			}
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** The last drawn (topmost) item whose marker covers the tapped pixel gets the tap. */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.toPixels(point);
		List<Item> current = items;
		for (int i = current.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(current.get(i));
			if (marker == null) {
				continue;
			}
			Point p = mapView.toPixels(current.get(i).getPoint());
			Rect r = new Rect(marker.getBounds());
			r.offset(p.x, p.y);
			if (r.contains(tap.x, tap.y)) {
				lastFocusedIndex = i;
				return onTap(i);
			}
		}
		return false;
	}
}
