/*
 * Shows passcode progress as a row of dots. The constructor inflates max_passcode_length dot views
 * into the container, and position holds the index of the last filled dot, with -1 meaning none.
 * addDigit(), removeDigit() and reset() fill, empty or clear dots. All of them, like the
 * constructor, do nothing while the container is GONE.
 */
package bririvia.lockscreenpattern.controller.pattern;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

public class PinIndicator {

    private static final String TAG = PinIndicator.class.getSimpleName();
    final int maxLength;
    int position;
    private ViewGroup container;

    public PinIndicator(View view) {
        container = (ViewGroup) view;
        maxLength = view.getContext().getResources()
                .getInteger(R.integer.max_passcode_length);

        if (!isVisible()) return;
        // Child indices assume the container starts empty, since dots are appended after any
        // existing children.
        position = -1;
        for (int i = 1; i <= maxLength; i++) {
            container.addView((ImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.item_indicator, container, false));
        }
    }

    private boolean isVisible(){
        return container.getVisibility() != View.GONE;
    }
    public void addDigit() {
        if (!isVisible()) return;
        // Capped at the last dot: with maxLength 4, position climbs from -1 to 3 and a fifth call
        // is ignored.
        if (position >= maxLength - 1) {
            return;
        }

        ImageView icon = (ImageView) container.getChildAt(++position);
        icon.setImageResource(R.drawable.circle_shape_filled);
        Log.d(TAG, "increase state = " + position);
    }

    public void removeDigit() {
        if (!isVisible()) return;
        // Empties the current dot and then steps back, so a removal at position 0 returns it to
        // -1.
        if (position < 0) {
            return;
        }

        ImageView icon = (ImageView) container.getChildAt(position);
        icon.setImageResource(R.drawable.circle_shape);
        Log.d(TAG, "decrease state = " + position);
        position--;
    }

    public void reset() {
        if (!isVisible()) return;
        for (int i = 0; i < container.getChildCount(); i++) {
            ImageView icon = (ImageView) container.getChildAt(i);
            icon.setImageResource(R.drawable.circle_shape);
        }
        position = -1;
    }
}
