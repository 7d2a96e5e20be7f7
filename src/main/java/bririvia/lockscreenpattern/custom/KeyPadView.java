/*
 * An image key for a keypad that can overlay its number, taken from its Integer tag, in white
 * text. It dims while pressed and can be switched off, so it neither draws the number nor handles
 * the press itself. It implements Runnable so it can post itself to hide the number after a delay.
 * setShowNumber is the only path that shows the number, invalidates and schedules that hiding.
 */
package bririvia.lockscreenpattern.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

public class KeyPadView extends ImageView implements Runnable {
    private static final String TAG = KeyPadView.class.getSimpleName();

    private Paint paint;
    private boolean showNumber;
    private boolean enabled = true;

    public KeyPadView(Context context) {
        super(context);
        initView();
    }

    public KeyPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KeyPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setClickable(true);
        showNumber = false;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_huge));
        paint.setColor(Color.WHITE);
        paint.setAlpha(210);
        paint.setTextAlign(Paint.Align.CENTER);
        setPadding(2, 2, 2, 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When disabled, only the image drawn by the superclass remains.
        if (!enabled) return;
        if (getTag() != null && showNumber) {
            // The tag must be an Integer; any other type throws ClassCastException here.
            int tag = (int) getTag();
            int xPos = (canvas.getWidth() / 2);
            // Moves the baseline so the text is centred vertically. For example, with height 100,
            // ascent -40 and descent 10, yPos = 50 - (-30/2) = 65.
            int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
            canvas.drawText(String.valueOf(tag), xPos, yPos, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    setAlpha(1.0f);
                    break;
            }
            // Returning true claims the whole gesture, so the up or cancel event arrives and
            // restores full alpha.
            super.onTouchEvent(event);
            return true;
        }
        // When disabled the alpha is left untouched and the default ImageView handling decides.
        return super.onTouchEvent(event);
    }

    @Override
    public void run() {
        Log.d(TAG, "runnable " + getTag());
        setShowNumber(false);
    }

    /**
     * Only stores the flag without redrawing, so the number disappears at the next redraw.
     */
    public void setEnableFunction(boolean willEnable) {
        this.enabled = willEnable;
    }

    public void setShowNumber(boolean showNumber) {
        boolean tmp = this.showNumber;
        this.showNumber = showNumber;
        // Redraws only when the flag actually changes.
        if (tmp != this.showNumber) {
            Log.d(TAG, "invalidate keypadView");
            invalidate();
        }
        // The 5-second hide timer is scheduled only when the number was already showing and is
        // asked to show again. The first true call just redraws. A repeat call cancels any pending
        // hide and starts the delay over.
        if (tmp && this.showNumber) {
            Log.d(TAG, "post delay this");
            removeCallbacks(this);
            postDelayed(this, 5000);
        }
    }
}
