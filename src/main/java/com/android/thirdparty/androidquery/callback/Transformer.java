/*
 * Converts raw response bytes for a URL into the requested type.
 */
package com.android.thirdparty.androidquery.callback;

public interface Transformer {
	
	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status);
	
}
