// Stand-in for the colour picker library: the dialog builder. The dialog shows the initial colour
// and `density` colours spread around the hue wheel as round swatches; tapping one selects and
// marks it, the positive button hands the selection on, the negative one runs its listener.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private static final int COLUMNS = 5;

    private final Context context;
    private String title;
    private int initialColour = Color.WHITE;
    private int density = 10;
    private OnColorSelectedListener selectedListener;
    private String positiveText;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColour) {
        this.initialColour = initialColour;
        return this;
    }

    /** Every wheel type is drawn as the same swatch grid. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        // The argument is dropped here; in the library, this type picks the FLOWER or CIRCLE
        // renderer for its colour wheel.
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = Math.max(1, density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.selectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        // The initial colour comes first, then the hues at equal steps around the wheel.
        final Integer[] colours = new Integer[density + 1];
        colours[0] = initialColour;
        for (int i = 0; i < density; i++) {
            colours[i + 1] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        final int[] selected = {initialColour};

        float dp = context.getResources().getDisplayMetrics().density;
        final int size = Math.round(40 * dp);
        final int margin = Math.round(6 * dp);
        final int stroke = Math.round(3 * dp);
        final GridLayout grid = new GridLayout(context);
        grid.setColumnCount(Math.min(COLUMNS, colours.length));
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);

        for (int i = 0; i < colours.length; i++) {
            final int colour = colours[i];
            View swatch = new View(context);
            swatch.setTag(colour);
            swatch.setContentDescription(String.format("#%08X", colour));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected[0] = colour;
                    mark(grid, view, stroke);
                    if (selectedListener != null) {
                        selectedListener.onColorSelected(colour);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        mark(grid, grid.getChildAt(0), stroke);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(grid);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        // In the library, allColours is the view's preset colour slots, with the
                        // initial colour in the first slot; here it is every swatch offered, with
                        // the initial colour first.
                        positiveListener.onClick(dialog, selected[0], colours);
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    /** Gives the chosen swatch a dark ring and the others a thin grey one. */
    private static void mark(GridLayout grid, View chosen, int stroke) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View swatch = grid.getChildAt(i);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor((Integer) swatch.getTag());
            if (swatch == chosen) {
                circle.setStroke(stroke, Color.DKGRAY);
            } else {
                circle.setStroke(1, Color.LTGRAY);
            }
            swatch.setBackground(circle);
            swatch.setSelected(swatch == chosen);
        }
    }
}
