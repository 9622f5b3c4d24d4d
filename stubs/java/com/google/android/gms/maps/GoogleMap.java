// Stand-in for Maps v2's GoogleMap: no tiles; it keeps camera, markers, shapes and listeners, draws them
// over a plain background with a linear projection, and turns taps into the registered listeners' calls.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private int mapType = MAP_TYPE_NORMAL;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoMarker;
	private View infoView, view;
	private OnCameraChangeListener onCameraChange;
	private OnMapClickListener onMapClick;
	private OnMarkerClickListener onMarkerClick;
	private OnInfoWindowClickListener onInfoWindowClick;

	GoogleMap() {
	}

	private int w() {
		return view != null && view.getWidth() > 0 ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	private int h() {
		return view != null && view.getHeight() > 0 ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public Projection getProjection() {
		return new Projection(target, zoom, w(), h());
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate u) {
		if (u.bounds != null) {
			LatLng sw = u.bounds.southwest, ne = u.bounds.northeast;
			target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			// When the view has no size yet, this stub falls back to the display size, unlike the
			// real GoogleMap, which throws IllegalStateException for a bounds update before
			// layout.
			double pixelsPerDegree = Math.min((w() - 2 * u.padding) / (ne.longitude - sw.longitude), (h() - 2 * u.padding) / (ne.latitude - sw.latitude));
			zoom = (float) Math.max(2, Math.min(21, Math.log(pixelsPerDegree * 360 / 256) / Math.log(2)));
		} else {
			target = u.target;
		}
		cameraChanged();
	}

	/**
	 * Jumps to the new camera at once in this stub, while the real map animates over time. With a
	 * callback, onFinish is still posted for the next main-loop turn.
	 */
	public void animateCamera(CameraUpdate u) {
		moveCamera(u);
	}

	public void animateCamera(CameraUpdate u, final CancelableCallback callback) {
		moveCamera(u);
		if (callback != null)
			handler.post(new Runnable() {
				public void run() {
					callback.onFinish();
				}
			});
	}

	private void cameraChanged() {
		invalidate();
		handler.post(new Runnable() {
			public void run() {
				if (onCameraChange != null)
					onCameraChange.onCameraChange(getCameraPosition());
			}
		});
	}

	private void invalidate() {
		if (view != null)
			view.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		markers.add(m);
		invalidate();
		return m;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	/**
	 * Returns nothing in this stub, unlike the real addPolygon, which returns a Polygon the caller
	 * can change or remove; addPolyline below likewise returns no Polyline.
	 */
	public void addPolygon(PolygonOptions options) {
		polygons.add(options);
		invalidate();
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		invalidate();
	}

	public void clear() {
		markers.clear();
		polygons.clear();
		polylines.clear();
		showInfoWindow(null);
	}

	public void setMapType(int type) {
		mapType = type;
		invalidate();
	}

	/**
	 * Ignored in this stub, while the real map shows a my-location layer and throws
	 * SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void showInfoWindow(Marker m) {
		infoMarker = m;
		infoView = null;
		if (m != null && infoWindowAdapter != null) {
			infoView = infoWindowAdapter.getInfoWindow(m);
			if (infoView == null)
				infoView = infoWindowAdapter.getInfoContents(m);
		}
		if (infoView != null) {
			infoView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			infoView.layout(0, 0, infoView.getMeasuredWidth(), infoView.getMeasuredHeight());
		}
		invalidate();
	}

	public Marker getInfoWindowMarker() {
		return infoMarker;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChange = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClick = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClick = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClick;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClick = listener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClick;
	}

	private Bitmap icon(Marker m) {
		return m.options.icon != null ? m.options.icon.getBitmap(view.getResources()) : null;
	}

	private Rect markerRect(Marker m, Projection proj) {
		Bitmap b = icon(m);
		int bw = b != null ? b.getWidth() : 24, bh = b != null ? b.getHeight() : 24;
		Point p = proj.toScreenLocation(m.getPosition());
		int left = (int) (p.x - m.options.anchorU * bw), top = (int) (p.y - m.options.anchorV * bh);
		return new Rect(left, top, left + bw, top + bh);
	}

	private Rect infoRect(Projection proj) {
		Rect r = markerRect(infoMarker, proj);
		int left = r.centerX() - infoView.getMeasuredWidth() / 2;
		return new Rect(left, r.top - infoView.getMeasuredHeight(), left + infoView.getMeasuredWidth(), r.top);
	}

	void tap(int x, int y) {
		Projection proj = getProjection();
		if (infoView != null && infoRect(proj).contains(x, y)) {
			if (onInfoWindowClick != null)
				onInfoWindowClick.onInfoWindowClick(infoMarker);
			return;
		}
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			if (markerRect(m, proj).contains(x, y)) {
				if (onMarkerClick == null || !onMarkerClick.onMarkerClick(m)) {
					m.showInfoWindow();
					animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
				}
				return;
			}
		}
		showInfoWindow(null);
		if (onMapClick != null)
			onMapClick.onMapClick(proj.fromScreenLocation(new Point(x, y)));
	}

	private static Path path(List<LatLng> points, Projection proj) {
		Path path = new Path();
		for (LatLng l : points) {
			Point p = proj.toScreenLocation(l);
			if (path.isEmpty())
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		return path;
	}

	View createView(Context context) {
		return view = new View(context) {
			private float downX, downY, lastX, lastY;

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				cameraChanged();
			}

			@Override
			protected void onDraw(Canvas c) {
				c.drawColor(mapType == MAP_TYPE_NORMAL ? 0xFFE8E4DA : 0xFF9CAF88);
				Projection proj = getProjection();
				Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
				stroke.setStyle(Paint.Style.STROKE);
				for (PolygonOptions o : polygons) {
					Path path = path(o.points, proj);
					path.close();
					fill.setColor(o.fillColor);
					c.drawPath(path, fill);
					stroke.setColor(o.strokeColor);
					stroke.setStrokeWidth(o.strokeWidth);
					c.drawPath(path, stroke);
				}
				for (PolylineOptions o : polylines) {
					stroke.setColor(o.color);
					stroke.setStrokeWidth(o.width);
					c.drawPath(path(o.points, proj), stroke);
				}
				fill.setColor(0xFFD03030);
				for (Marker m : markers) {
					Bitmap b = icon(m);
					if (b != null)
						c.drawBitmap(b, null, markerRect(m, proj), null);
					else
						c.drawOval(new RectF(markerRect(m, proj)), fill);
				}
				if (infoView != null) {
					Rect r = infoRect(proj);
					c.save();
					c.translate(r.left, r.top);
					infoView.draw(c);
					c.restore();
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent e) {
				float x = e.getX(), y = e.getY();
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					downX = lastX = x;
					downY = lastY = y;
				} else if (e.getAction() == MotionEvent.ACTION_MOVE && uiSettings.scrollGestures) {
					target = getProjection().fromScreenLocation(new Point((int) (w() / 2 - x + lastX), (int) (h() / 2 - y + lastY)));
					lastX = x;
					lastY = y;
					cameraChanged();
				} else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(x - downX) + Math.abs(y - downY) < 10) {
					tap((int) x, (int) y);
				}
				return true;
			}
		};
	}
}
