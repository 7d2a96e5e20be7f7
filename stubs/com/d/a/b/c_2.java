// Stand-in for the image loader's display options and their builder, handing on to universal-image-loader's DisplayImageOptions.
package com.d.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class c_2 {
    final DisplayImageOptions options;

    private c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Resets the view before loading. */
        public a_2 c(boolean reset) {
            builder.resetViewBeforeLoading(reset);
            return this;
        }

        /** Caches on disk. */
        public a_2 b(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        /** Caches in memory. */
        public a_2 d(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** Follows the EXIF orientation. */
        public a_2 a(boolean consider) {
            builder.considerExifParams(consider);
            return this;
        }

        public a_2 a(com.d.a.b.c.b_2 displayer) {
            builder.displayer(displayer);
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a_2 a(com.d.a.b.a.d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
