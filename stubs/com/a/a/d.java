// Stand-in for the ads helper library: the native exit ad. No ad is ever loaded or shown, so
// a() runs the closed callback at once.
package com.a.a;

import android.content.Context;

public class d {

    private final k callback;

    private d(k callback) {
        this.callback = callback;
    }

    /** Shows the exit ad: as there is none, the ad counts as closed at once. */
    public void a() {
        if (callback != null) {
            callback.a();
        }
    }

    /** Builder: (context, ad unit id, closed callback); the two flags are ad options. */
    public static class a_2 {

        private final k callback;

        public a_2(Context context, String adId, k callback) {
            this.callback = callback;
        }

        public a_2 a(boolean flag) {
            return this;
        }

        public a_2 b(boolean flag) {
            return this;
        }

        public d a() {
            return new d(callback);
        }
    }
}
