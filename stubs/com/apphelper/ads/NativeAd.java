// Stand-in for the ads helper library: the native exit ad. No ad is ever loaded or shown, so
// show() runs the closed callback at once.
package com.apphelper.ads;

import android.content.Context;

public class NativeAd {

    private final AdCloseListener callback;

    private NativeAd(AdCloseListener callback) {
        this.callback = callback;
    }

    /** Shows the exit ad: as there is none, the ad counts as closed at once. */
    public void show() {
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /** Builder: (context, ad unit id, closed callback); the two flags are ad options. */
    public static class Builder {

        private final AdCloseListener callback;

        public Builder(Context context, String adId, AdCloseListener callback) {
            this.callback = callback;
        }

        public Builder a(boolean flag) {
            return this;
        }

        public Builder b(boolean flag) {
            return this;
        }

        public NativeAd build() {
            return new NativeAd(callback);
        }
    }
}
