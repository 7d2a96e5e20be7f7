// Stand-in for the image loader's queue order; maps by name onto universal-image-loader's QueueProcessingType.
package com.d.a.b.a;

public enum g {
    LIFO
}
