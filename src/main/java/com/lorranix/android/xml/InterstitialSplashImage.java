/*
 * A CacheEnable image with type code 12, sized to the full device width and to the device height
 * less getPixels(65).
 */
package com.lorranix.android.xml;

import com.lorranix.android.util.ProjectUtil;

public class InterstitialSplashImage extends Image implements CacheEnable {

	private static final long serialVersionUID = -7960898678162209309L;
	public static final int INT_SPLASH_TYPE=12;
	public InterstitialSplashImage() {
		super(INT_SPLASH_TYPE);
		
		setImageHeight(ProjectUtil.DEVICE_HEIGHT - ProjectUtil.getPixels(65));
		setImageWidth(ProjectUtil.DEVICE_WIDTH);
		
	}

}
