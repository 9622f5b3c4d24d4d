// Stand-in for AQuery's BitmapAjaxCallback (replacement written from the callers): loads an image into an
// ImageView, through a memory cache and an optional file cache; only the latest URL asked for a view is shown.
package com.android.thirdparty.androidquery.callback;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

public class BitmapAjaxCallback extends AbstractAjaxCallback<Bitmap, BitmapAjaxCallback> {

	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(40);
	private static final Map<ImageView, String> LATEST = new WeakHashMap<ImageView, String>();
	private ImageView iv;
	private boolean memCache;

	public BitmapAjaxCallback() {
		type(Bitmap.class);
	}

	public static void clearCache() {
		MEMORY.evictAll();
	}

	/** Loads url into iv; cacheDir is null when the file cache is off. */
	public void image(ImageView iv, String url, boolean memCache, File cacheDir, Object progress) {
		this.iv = iv;
		this.memCache = memCache;
		LATEST.put(iv, url);
		url(url);
		Bitmap bm = memCache ? MEMORY.get(url) : null;
		if (bm != null) {
			deliver(bm, new AjaxStatus(200, "OK"));
			return;
		}
		if (cacheDir != null)
			cacheFile = new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
		async("GET", null, progress);
	}

	@Override
	public void callback(String url, Bitmap bm, AjaxStatus status) {
		if (bm != null && memCache)
			MEMORY.put(url, bm);
		if (url.equals(LATEST.get(iv)))
			callback(url, iv, bm, status);
	}

	protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
		if (bm != null)
			iv.setImageBitmap(bm);
	}
}
