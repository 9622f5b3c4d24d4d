/*
 * A CacheEnable image with type code 13, requested at the full device height and width, so its
 * bitmap goes through the database cache.
 */
package com.lorranix.android.xml;

import com.lorranix.android.util.ProjectUtil;

public class LoginSplashImage extends Image implements CacheEnable {

    private static final long serialVersionUID = 7904743945872889632L;
    public static final int LOGIN_SPLASH_TYPE = 13;

    public LoginSplashImage() {
        super(LOGIN_SPLASH_TYPE);
        setImageHeight(ProjectUtil.DEVICE_HEIGHT);
        setImageWidth(ProjectUtil.DEVICE_WIDTH);
    }

}
