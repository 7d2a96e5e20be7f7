// Stand-in for the image loader's fade-in displayer: universal-image-loader's FadeInBitmapDisplayer.
package com.d.a.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b_2 extends FadeInBitmapDisplayer {
    public b_2(int durationMillis) {
        super(durationMillis);
    }
}
