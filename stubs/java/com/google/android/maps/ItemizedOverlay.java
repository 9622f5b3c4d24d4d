// Stand-in for the Maps v1 add-on's ItemizedOverlay: draws its items' markers and hit-tests taps on them.
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private int latSpan, lonSpan;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (int i = 0; i < size(); i++) {
			Item item = createItem(i);
			items.add(item);
			GeoPoint p = item.getPoint();
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLon = Math.min(minLon, p.getLongitudeE6());
			maxLon = Math.max(maxLon, p.getLongitudeE6());
		}
		latSpan = items.isEmpty() ? 0 : maxLat - minLat;
		lonSpan = items.isEmpty() ? 0 : maxLon - minLon;
	}

	public final Item getItem(int i) {
		return items.get(i);
	}

	public int getLatSpanE6() {
		return latSpan;
	}

	public int getLonSpanE6() {
		return lonSpan;
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable marker(Item item) {
		Drawable d = item.getMarker(0);
		return d != null ? d : defaultMarker;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection proj = mapView.getProjection();
		Point tap = proj.toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point at = proj.toPixels(items.get(i).getPoint(), null);
			Drawable d = marker(items.get(i));
			if (d != null && d.getBounds().contains(tap.x - at.x, tap.y - at.y))
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Drawable d = marker(item);
			// Draws nothing on the shadow pass, unlike the Maps add-on, whose itemized overlay
			// also draws a shadow for each marker.
			if (shadow || d == null)
				continue;
			Point at = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(at.x, at.y);
			d.draw(canvas);
			canvas.restore();
		}
	}
}
