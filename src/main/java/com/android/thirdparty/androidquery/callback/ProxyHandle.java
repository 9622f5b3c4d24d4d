/*
 * Abstract hook for proxying: applyProxy configures an Apache request and client, while makeProxy
 * builds a java.net.Proxy.
 */
package com.android.thirdparty.androidquery.callback;

import java.net.Proxy;

import org.apache.http.HttpRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class ProxyHandle {

	public abstract void applyProxy(AbstractAjaxCallback<?, ?> cb, HttpRequest req, DefaultHttpClient client);
	
	public abstract Proxy makeProxy(AbstractAjaxCallback<?, ?> cb);
	
}
