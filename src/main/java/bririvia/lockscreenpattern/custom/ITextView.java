/*
 * A TextView that sets a thin display typeface from the app's assets in each of its four
 * constructors. The typeface is loaded from the asset file again for every instance, with nothing
 * cached between views.
 */
package bririvia.lockscreenpattern.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class ITextView extends TextView {
    public ITextView(Context context) {
        super(context);
        setCustomFont();
    }

    public ITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont();
    }

    public ITextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ITextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setCustomFont();
    }

    private void setCustomFont() {
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/SF-UI-Display-Thin.otf");
        setTypeface(typeface);
    }
}
