/*
 * Subclass of SAWebView that adds no behaviour of its own.
 */
package com.lorranix.android.search;

public class SAWebViewHV extends SAWebView
{
}
