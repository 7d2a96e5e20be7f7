// Stand-in for the image loader's memory cache: universal-image-loader's LRU cache, an eighth of the heap.
package com.d.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class c extends LruMemoryCache {
    public c() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }
}
