// Stand-in for AQuery's AbstractAjaxCallback (replacement written from the callers): one HTTP request run
// with HttpURLConnection on a worker thread, its result handed to callback() on the main thread.
package com.android.thirdparty.androidquery.callback;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class AbstractAjaxCallback<T, K> {

	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "aquery");
		t.setDaemon(true);
		return t;
	});

	private String url;
	private Class<T> type;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private WeakReference<Object> handler;
	private String handlerMethod;
	private Object progress;
	File cacheFile;

	@SuppressWarnings("unchecked")
	private K self() {
		return (K) this;
	}

	public K url(String url) {
		this.url = url;
		return self();
	}

	public K type(Class<T> type) {
		this.type = type;
		return self();
	}

	public K header(String name, String value) {
		headers.put(name, value);
		return self();
	}

	public K weakHandler(Object handler, String callback) {
		this.handler = new WeakReference<Object>(handler);
		handlerMethod = callback;
		return self();
	}

	public String getUrl() {
		return url;
	}

	public void callback(String url, T object, AjaxStatus status) {
		Object h = handler != null ? handler.get() : null;
		if (h == null)
			return;
		try {
			for (Method m : h.getClass().getMethods())
				if (m.getName().equals(handlerMethod) && m.getParameterTypes().length == 3) {
					m.invoke(h, url, object, status);
					return;
				}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private void showProgress(boolean show) {
		if (progress instanceof View)
			((View) progress).setVisibility(show ? View.VISIBLE : View.GONE);
		else if (progress instanceof Dialog && show)
			((Dialog) progress).show();
		else if (progress instanceof Dialog)
			((Dialog) progress).dismiss();
	}

	void deliver(T result, AjaxStatus status) {
		showProgress(false);
		callback(url, result, status);
	}

	/**
	 * Only Bitmap, JSONObject and String results are produced in this stub, and any other type
	 * gets the String. The real AQuery also converts to types such as JSONArray and byte[].
	 */
	@SuppressWarnings("unchecked")
	private T transform(byte[] data) throws Exception {
		if (type == Bitmap.class)
			return (T) BitmapFactory.decodeByteArray(data, 0, data.length);
		String s = new String(data, "UTF-8");
		return (T) (type == JSONObject.class ? new JSONObject(s) : s);
	}

	/** Starts the request; method is GET, POST or PUT, body (JSON) may be null. */
	public void async(final String method, final byte[] body, Object progress) {
		this.progress = progress;
		showProgress(true);
		WORKERS.execute(() -> {
			AjaxStatus status = new AjaxStatus(200, "OK");
			T result = null;
			try {
				byte[] data;
				if (cacheFile != null && cacheFile.exists()) {
					data = Files.readAllBytes(cacheFile.toPath());
				} else {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setRequestMethod(method);
					if (body != null)
						c.setRequestProperty("Content-Type", "application/json");
					for (Map.Entry<String, String> e : headers.entrySet())
						c.setRequestProperty(e.getKey(), e.getValue());
					if (body != null) {
						c.setDoOutput(true);
						c.getOutputStream().write(body);
					}
					status.code = c.getResponseCode();
					status.message = c.getResponseMessage();
					InputStream in = status.code < 400 ? c.getInputStream() : c.getErrorStream();
					data = in != null ? in.readAllBytes() : new byte[0];
					c.disconnect();
					if (status.code >= 300)
						status.error = new String(data, "UTF-8");
					else if (cacheFile != null)
						Files.write(cacheFile.toPath(), data);
				}
				if (status.code < 300)
					result = transform(data);
			} catch (Exception e) {
				if (status.code == 200)
					status.code = AjaxStatus.NETWORK_ERROR;
				status.message = e.toString();
			}
			final T r = result;
			new Handler(Looper.getMainLooper()).post(() -> deliver(r, status));
		});
	}
}
