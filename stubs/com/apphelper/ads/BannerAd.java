// Stand-in for the ads helper library: a banner ad that loads nothing and leaves its frame empty.
package com.apphelper.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class BannerAd {

    public BannerAd(Context context, FrameLayout frame) {
    }

    public BannerAd setAdSize(AdSize size) {
        return this;
    }

    public BannerAd setAdUnitId(String adUnitId) {
        return this;
    }

    /** No ad service here: nothing is fetched or shown. */
    public void load() {
    }
}
