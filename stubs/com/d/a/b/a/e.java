// Stand-in for the image loader's target size: universal-image-loader's ImageSize.
package com.d.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class e extends ImageSize {
    public e(int width, int height) {
        super(width, height);
    }
}
