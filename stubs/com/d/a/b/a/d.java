// Stand-in for the image loader's scale type; maps by name onto universal-image-loader's ImageScaleType.
package com.d.a.b.a;

public enum d {
    EXACTLY
}
