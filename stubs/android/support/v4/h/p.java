// Stand-in for the support library's PagerAdapter: supplies the pages of the view pager u.
package android.support.v4.h;

import android.view.View;
import android.view.ViewGroup;

public abstract class p {

    /** getCount. */
    public abstract int a();

    /** instantiateItem: adds the page's view to the container and returns its key object. */
    public abstract Object a(ViewGroup container, int position);

    /** destroyItem: removes the page's view from the container. */
    public abstract void a(ViewGroup container, int position, Object object);

    /** isViewFromObject. */
    public abstract boolean a(View view, Object object);
}
