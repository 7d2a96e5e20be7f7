// Stand-in for the support library's PagerAdapter: supplies the pages of the ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    /** adds the page's view to the container and returns its key object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** removes the page's view from the container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
