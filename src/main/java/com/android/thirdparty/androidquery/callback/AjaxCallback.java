/*
 * Fixes the abstract callback's second type parameter to this class itself.
 */
package com.android.thirdparty.androidquery.callback;

public class AjaxCallback<T> extends AbstractAjaxCallback<T, AjaxCallback<T>>{

	

	
	
}
