/*
 * Map overlay whose markers come from a list handed in by the caller; the list is kept by
 * reference, so the caller and this overlay share it. After each change populate() is called,
 * which makes ItemizedOverlay re-read size() and createItem(i). Tapping a marker shows a toast
 * with its title and snippet.
 */
package com.dalredor.trola;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.Iterator;
import java.util.List;

public class MyOverlay extends ItemizedOverlay<OverlayItem> {
	private static final String TAG = "MyOverlay";
	private Drawable marker = null;
	private Context ctx;
	private List<OverlayItem> items;
	public MyOverlay(Drawable defaultMarker, Context ctx, List<OverlayItem> ovItems) {
		super(defaultMarker);
		// store context
		this.marker = defaultMarker;
		this.ctx = ctx;
		items = ovItems;
		Log.d(TAG, "engaging MyOverlay..");
		Log.d(TAG, "size = " + ovItems.size());
		// populate() must come after items is assigned, because it calls size() and createItem().
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow argument is ignored and false is always passed on.
		super.draw(canvas, mapView, false);
		// Anchors the marker at its bottom centre, so the point of the pin sits on the map
		// position.
		boundCenterBottom(marker);
	}

	// this is the current overlay (i's touched) which is active
	@Override
	protected boolean onTap(int i) {
		Log.d(TAG, "ON TAP");
		Toast.makeText(ctx, 
				items.get(i).getTitle() + " " + items.get(i).getSnippet(), 
				Toast.LENGTH_LONG).show();
		return true;
	}
	
	public int size() {
        return items.size();
    }
	
	// just add a new item to the overlay
	public void addOverlay(OverlayItem item) {
		items.add(item);
		//this will refresh when drawing the map
		setLastFocusedIndex(-1);
		populate();
	}
	
	/**
	 * Replaces the item at index 0; remove(0) throws IndexOutOfBoundsException if the list is
	 * empty.
	 */
	public void switchOverlayCurr(OverlayItem item) {
		Log.d(TAG, "switcham overlay");
		items.remove(0);
		items.add(0, item);
		setLastFocusedIndex(-1);
		populate();
		
	}
	
	/**
	 * Appends every item in order; the counter i only feeds the log.
	 */
	public void addOverlays(List<OverlayItem> oItems) {
		Iterator<OverlayItem> oi = oItems.iterator();
		int i = 0;
		while (oi.hasNext()) {
			items.add(oi.next());
			Log.d(TAG, "addOverlays, i = " + i);
			i++;
		}
		//this will refresh when drawing the map
		setLastFocusedIndex(-1);
		populate();
	}
	
}
