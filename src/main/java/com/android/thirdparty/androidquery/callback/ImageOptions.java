/*
 * Holds public image-loading settings; both caches default to on, and anchor defaults to
 * Float.MAX_VALUE.
 */
package com.android.thirdparty.androidquery.callback;

import android.graphics.Bitmap;

public class ImageOptions{
		
		public boolean memCache = true; 
		public boolean fileCache = true;
		
		public int targetWidth;
		public Bitmap preset;
		public int round;
		public float ratio;
		public float anchor = Float.MAX_VALUE;
		public int fallback;
		public int animation;
		public int policy;
		
}
