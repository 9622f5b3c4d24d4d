// Stand-in for AQuery (replacement written from the callers): selects views under a root and loads images
// and JSON over HTTP into them, driving a progress view or dialog.
package com.android.thirdparty.androidquery;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.thirdparty.androidquery.callback.AjaxCallback;
import com.android.thirdparty.androidquery.callback.BitmapAjaxCallback;
import com.android.thirdparty.androidquery.util.AQUtility;

public class AQuery {

	private Activity act;
	private View root, view;
	private Context context;
	private Object progress;

	public AQuery(Activity act) {
		this.act = act;
		context = act;
	}

	public AQuery(View root) {
		this.root = view = root;
		context = root.getContext();
	}

	public AQuery(Context context) {
		this.context = context;
	}

	public AQuery recycle(View root) {
		this.root = view = root;
		progress = null;
		return this;
	}

	private View find(int id) {
		return root != null ? root.findViewById(id) : act != null ? act.findViewById(id) : null;
	}

	public AQuery id(int id) {
		view = find(id);
		return this;
	}

	public AQuery progress(int id) {
		progress = find(id);
		return this;
	}

	public AQuery progress(Dialog dialog) {
		progress = dialog;
		return this;
	}

	public AQuery gone() {
		if (view != null)
			view.setVisibility(View.GONE);
		return this;
	}

	private Object takeProgress() {
		Object p = progress;
		progress = null;
		return p;
	}

	public AQuery image(String url, boolean memCache, boolean fileCache) {
		return image(url, memCache, fileCache, 0, 0, new BitmapAjaxCallback());
	}

	/**
	 * targetWidth and fallbackId are ignored in this stub, while the real AQuery uses them to
	 * downsample the bitmap and as the image shown when loading fails.
	 */
	public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId, BitmapAjaxCallback callback) {
		if (view instanceof ImageView)
			callback.image((ImageView) view, url, memCache, fileCache ? AQUtility.getCacheDir(context) : null, takeProgress());
		return this;
	}

	public <K> AQuery ajax(String url, Class<K> type, AjaxCallback<K> callback) {
		callback.url(url).type(type).async("GET", null, takeProgress());
		return this;
	}

	public <K> AQuery post(String url, JSONObject params, Class<K> type, AjaxCallback<K> callback) {
		callback.url(url).type(type).async("POST", params.toString().getBytes(StandardCharsets.UTF_8), takeProgress());
		return this;
	}

	public <K> AQuery put(String url, JSONObject params, Class<K> type, AjaxCallback<K> callback) {
		callback.url(url).type(type).async("PUT", params.toString().getBytes(StandardCharsets.UTF_8), takeProgress());
		return this;
	}
}
