// Stand-in for the support library's ViewPager: the pages of a PagerAdapter laid side by side, each
// at the pager's full size, with the current page and its neighbours instantiated. A horizontal
// swipe (a drag past the touch slop, then release) moves to the next or previous page with a short
// scroll; horizontal drags are taken from the pages unless one called
// requestDisallowInterceptTouchEvent(true) during the gesture, and vertical drags are left to them.
package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;

    private PagerAdapter adapter;
    /** The key object of each instantiated page, null for the others. */
    private Object[] items = new Object[0];
    private int current;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int flingDistance;
    private VelocityTracker velocityTracker;
    private ValueAnimator settle;
    private int scrollState = STATE_IDLE;
    private boolean dragging;
    private boolean unableToDrag;
    private float downX;
    private float downY;
    private float lastX;

    public ViewPager(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fling is a release faster than 400 dp/s after a drag of more than 25 dp.
        minFlingVelocity = (int) (400 * density);
        flingDistance = (int) (25 * density);
    }

    public void setAdapter(PagerAdapter adapter) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                this.adapter.destroyItem(this, i, items[i]);
            }
        }
        this.adapter = adapter;
        items = new Object[adapter == null ? 0 : adapter.getCount()];
        current = 0;
        scrollTo(0, 0);
        populate();
    }

    /** Shows the page at once, telling the listeners when it changes. */
    public void setCurrentItem(int item) {
        if (items.length == 0) {
            return;
        }
        stopSettling();
        select(item);
        scrollTo(current * getWidth(), 0);
    }

    /** Makes the page current (within the pages), telling the listeners when it changes. */
    private void select(int item) {
        item = Math.max(0, Math.min(item, items.length - 1));
        boolean changed = item != current;
        current = item;
        populate();
        if (changed) {
            for (OnPageChangeListener listener : listeners) {
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** Keeps the current page and its neighbours instantiated and destroys the others. */
    private void populate() {
        for (int i = 0; i < items.length; i++) {
            boolean keep = Math.abs(i - current) <= 1;
            if (keep && items[i] == null) {
                items[i] = adapter.instantiateItem(this, i);
            } else if (!keep && items[i] != null) {
                adapter.destroyItem(this, i, items[i]);
                items[i] = null;
            }
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && adapter.isViewFromObject(child, items[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position >= 0 && child.getVisibility() != GONE) {
                child.layout(position * width, 0, (position + 1) * width, b - t);
            }
        }
        if (!dragging && settle == null) {
            scrollTo(current * width, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width > 0) {
            int position = l / width;
            int offsetPixels = l - position * width;
            for (OnPageChangeListener listener : listeners) {
                listener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
            return false;
        }
        if (items.length == 0) {
            return false;
        }
        trackVelocity(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = ev.getY();
            dragging = false;
            unableToDrag = false;
            if (settle != null) {
                // A touch during the settle scroll catches the page.
                stopSettling();
                startDrag();
            }
        } else if (action == MotionEvent.ACTION_MOVE && !dragging && !unableToDrag) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (dx > touchSlop && dx * 0.5f > dy) {
                startDrag(ev.getX());
            } else if (dy > touchSlop) {
                // A vertical gesture belongs to the page.
                unableToDrag = true;
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (items.length == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                if (settle != null) {
                    stopSettling();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop && dx > dy) {
                        startDrag(ev.getX());
                    }
                } else {
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    float delta = ev.getX() - downX;
                    int width = Math.max(1, getWidth());
                    int page = getScrollX() / width;
                    int target;
                    if (Math.abs(delta) > flingDistance && Math.abs(velocity) > minFlingVelocity) {
                        // A fling goes on in its direction.
                        target = velocity > 0 ? page : page + 1;
                    } else {
                        // A slow drag goes to the page that shows the most.
                        target = Math.round(getScrollX() / (float) width);
                    }
                    settleTo(target);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settleTo(current);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(STATE_DRAGGING);
    }

    /** Starts a drag at x, a touch slop away from where the finger went down. */
    private void startDrag(float x) {
        startDrag();
        lastX = x > downX ? downX + touchSlop : downX - touchSlop;
        performDrag(x);
    }

    /** Scrolls the pages with the finger, within the first and the last page. */
    private void performDrag(float x) {
        int move = (int) (lastX - x);
        lastX -= move;
        int max = (items.length - 1) * getWidth();
        scrollTo(Math.max(0, Math.min(getScrollX() + move, max)), 0);
    }

    private void endDrag() {
        dragging = false;
        unableToDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Makes target the current page and scrolls to it shortly. */
    private void settleTo(int target) {
        select(target);
        int destination = current * getWidth();
        if (getScrollX() == destination) {
            setScrollState(STATE_IDLE);
            return;
        }
        setScrollState(STATE_SETTLING);
        ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), destination);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == settle) {
                    settle = null;
                    setScrollState(STATE_IDLE);
                }
            }
        });
        settle = animator;
        animator.start();
    }

    /** Stops a settle scroll where it is. */
    private void stopSettling() {
        ValueAnimator running = settle;
        settle = null;
        if (running != null) {
            running.cancel();
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            for (OnPageChangeListener listener : listeners) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    /** LayoutParams: a page fills the pager. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
