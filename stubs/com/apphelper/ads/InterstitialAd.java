// Stand-in for the ads helper library: a full-screen ad that loads and shows nothing.
package com.apphelper.ads;

import android.content.Context;

public class InterstitialAd {

    private InterstitialAd() {
    }

    public static InterstitialAd newInstance(Context context) {
        return new InterstitialAd();
    }

    public InterstitialAd setAutoShow(boolean autoShow) {
        return this;
    }

    public InterstitialAd setAdUnitId(String adUnitId) {
        return this;
    }

    /** No ad service here: nothing is fetched. */
    public void load() {
    }

    /** No ad was loaded, so nothing shows. */
    public void show() {
    }
}
