/*
 * Shows an indeterminate spinner with an optional message, using a custom layout on a transparent
 * window. The message is fixed at construction and applied in onCreate. A null message hides the
 * text view, and the spinner is tinted with the accent color.
 */
package bririvia.lockscreenpattern.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

public class CustomProgressDialog extends ProgressDialog {
    private String message;

    public CustomProgressDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window's own background is removed, so only the layout's drawing shows around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.custom_progress_dialog);
        TextView messageView = (TextView) findViewById(R.id.text_message);
        // Only null hides the text; an empty string still leaves the view visible.
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // MULTIPLY multiplies the drawable's existing colors by the accent, so white areas take
        // the accent color and dark areas stay dark.
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent),
                PorterDuff.Mode.MULTIPLY);
    }
}
