/*
 * Holds the main menu response parsed from XML: an optional login splash image, an optional
 * interstitial splash image and an optional menu, each null when its element is absent.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MainMenu implements Serializable {

    private static final long serialVersionUID = -6513649193731035664L;

    /**
     * Both splash images are CacheEnable subclasses, so their cache lookups use their own type
     * codes, 13 and 12.
     */
    @Element(required = false, name = "loginSplashImage")
    protected LoginSplashImage loginSplashImage;

    public LoginSplashImage getLoginSplashImage() {
        return loginSplashImage;
    }

    public void setLoginSplashImage(LoginSplashImage loginSplashImage) {
        this.loginSplashImage = loginSplashImage;
    }

    @Element(required = false, name = "interstitialSplashImage")
    protected InterstitialSplashImage interstitialSplashImage;

    public InterstitialSplashImage getInterstitialSplashImage() {
        return interstitialSplashImage;
    }

    public void setInterstitialSplashImage(InterstitialSplashImage interstitialSplashImage) {
        this.interstitialSplashImage = interstitialSplashImage;
    }

    @Element(required = false, name = "menu")
    protected Menu menu;

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

}
