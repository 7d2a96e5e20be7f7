// Stand-in for the image loader's entry point: the singleton, handing on to universal-image-loader's ImageLoader.
package com.d.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private final ImageLoader loader = ImageLoader.getInstance();

    private d_2() {
    }

    public static d_2 a() {
        return INSTANCE;
    }

    /** Initialises the loader with the configuration. */
    public void a(e_2 configuration) {
        loader.init(configuration.configuration);
    }

    /** Loads now, on the calling thread, decoded for the size. */
    public Bitmap a(String uri, com.d.a.b.a.e size, c_2 options) {
        return loader.loadImageSync(uri, size, options.options);
    }

    /** Loads now, on the calling thread. */
    public Bitmap a(String uri, c_2 options) {
        return loader.loadImageSync(uri, options.options);
    }

    /** Loads in the background and shows the image in the view. */
    public void a(String uri, ImageView imageView, c_2 options) {
        loader.displayImage(uri, imageView, options.options);
    }

    /** Loads in the background and reports to the listener on the main thread. */
    public void a(String uri, com.d.a.b.a.e size, c_2 options, final com.d.a.b.f.c listener) {
        loader.loadImage(uri, size, options.options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.a(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.a(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.a(imageUri, view, new com.d.a.b.a.b_2(failReason));
            }
        });
    }
}
