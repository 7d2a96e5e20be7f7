// Stand-in for the shimmer helper: the Shimmer library's animator, with the short names the app calls.
package com.romainpiel.shimmer;

public class b_2 extends Shimmer {

    /** Sets the duration in milliseconds. */
    public b_2 a(long duration) {
        setDuration(duration);
        return this;
    }

    /** Starts shimmering the view. */
    public void a(ShimmerTextView view) {
        start(view);
    }
}
