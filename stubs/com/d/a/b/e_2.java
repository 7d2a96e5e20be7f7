// Stand-in for the image loader's configuration and its builder, handing on to universal-image-loader's ImageLoaderConfiguration.
package com.d.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class e_2 {
    final ImageLoaderConfiguration configuration;

    private e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** Thread priority. */
        public a_2 b(int priority) {
            builder.threadPriority(priority);
            return this;
        }

        /** Keeps one size of each image in memory. */
        public a_2 a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public a_2 a(com.d.a.a.b.a.c memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public a_2 a(com.d.a.a.a.b.c fileNameGenerator) {
            builder.diskCacheFileNameGenerator(fileNameGenerator);
            return this;
        }

        /** Thread pool size. */
        public a_2 a(int threads) {
            builder.threadPoolSize(threads);
            return this;
        }

        /** Disk cache size in bytes. */
        public a_2 c(int bytes) {
            builder.diskCacheSize(bytes);
            return this;
        }

        public a_2 a(com.d.a.b.a.g order) {
            builder.tasksProcessingOrder(QueueProcessingType.valueOf(order.name()));
            return this;
        }

        /** Default display options. */
        public a_2 a(c_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        /** Writes debug logs. */
        public a_2 b() {
            builder.writeDebugLogs();
            return this;
        }

        public e_2 c() {
            return new e_2(builder.build());
        }
    }
}
