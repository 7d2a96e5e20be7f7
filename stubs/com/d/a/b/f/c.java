// Stand-in for the image loader's loading listener: callers subclass it; every callback does nothing here.
package com.d.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public class c {
    /** Loading started. */
    public void a(String imageUri, View view) {
    }

    /** Loading done. */
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    /** Loading failed. */
    public void a(String imageUri, View view, com.d.a.b.a.b_2 failReason) {
    }
}
