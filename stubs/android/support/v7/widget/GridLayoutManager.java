// Stand-in for the support library's GridLayoutManager: carries the column count that the
// RecyclerView stand-in lays its items out in.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager {

    final int spanCount;

    /** The context is not needed (callers may pass null). */
    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }
}
