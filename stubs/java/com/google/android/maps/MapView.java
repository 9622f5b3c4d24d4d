// Stand-in for the Maps v1 add-on's MapView: no tiles; it keeps centre, zoom and overlays, projects
// linearly over its size, places child views at GeoPoints and passes touches and taps to the overlays.
package com.google.android.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

public class MapView extends ViewGroup {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 4;
	private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final MapController controller = new MapController(this);
	private ZoomButtonsController zoomButtons;
	private float downX, downY, lastX, lastY;

	/**
	 * Ignores the API key, which the Maps add-on's view needs before it loads any tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setBackgroundColor(0xFFE8E4DA);
	}

	static double degreesPerPixel(int zoom) {
		return 360.0 / (256 << zoom);
	}

	int w() {
		return getWidth() > 0 ? getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	int h() {
		return getHeight() > 0 ? getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		final GeoPoint c = center;
		final double dpp = degreesPerPixel(zoom);
		final int w = w(), h = h();
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				out.set((int) Math.round(w / 2 + (in.getLongitudeE6() - c.getLongitudeE6()) / 1E6 / dpp),
						(int) Math.round(h / 2 - (in.getLatitudeE6() - c.getLatitudeE6()) / 1E6 / dpp));
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint((int) Math.round(c.getLatitudeE6() + (h / 2 - y) * dpp * 1E6),
						(int) Math.round(c.getLongitudeE6() + (x - w / 2) * dpp * 1E6));
			}
		};
	}

	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtons == null)
			zoomButtons = new ZoomButtonsController(this) {
				private final ZoomControls controls = new ZoomControls(getContext());

				@Override
				public ViewGroup getZoomControls() {
					return controls;
				}

				@Override
				public void setVisible(boolean visible) {
					controls.setVisibility(visible ? VISIBLE : GONE);
				}
			};
		return zoomButtons;
	}

	/**
	 * Does nothing here, whereas in the Maps add-on this shows or hides the built-in zoom
	 * controls.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Accepted and ignored, as setTraffic below is, unlike the Maps add-on, which switches those
	 * map layers on and off.
	 */
	public void setSatellite(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTouchEvent(e, this))
				return true;
		float x = e.getX(), y = e.getY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = x;
			downY = lastY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			controller.setCenter(getProjection().fromPixels((int) (w() / 2 - x + lastX), (int) (h() / 2 - y + lastY)));
			lastX = x;
			lastY = y;
		} else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(x - downX) + Math.abs(y - downY) < 10) {
			GeoPoint p = getProjection().fromPixels((int) x, (int) y);
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		long when = getDrawingTime();
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this, true, when);
			o.draw(canvas, this, false, when);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight(), x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = lp.point != null && lp.mode == LayoutParams.MODE_MAP ? getProjection().toPixels(lp.point, null) : new Point(lp.x, lp.y);
				// Places each child bottom-centre on its point, whatever its alignment field says,
				// unlike the Maps add-on, which honours the alignment.
				x = p.x - cw / 2;
				y = p.y - ch;
			}
			child.layout(x, y, x + cw, y + ch);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int MODE_MAP = 0, MODE_VIEW = 1;
		public static final int BOTTOM_CENTER = 81;
		public int mode = MODE_VIEW, alignment, x, y;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
			mode = MODE_MAP;
		}
	}
}
