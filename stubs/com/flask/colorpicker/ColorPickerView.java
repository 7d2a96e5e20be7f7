// Stand-in for the colour picker library: holds the wheel type enum the callers pass to the
// dialog builder. This stand-in draws a grid of swatches whatever the type.
package com.flask.colorpicker;

public class ColorPickerView {

    private ColorPickerView() {
    }

    public enum WHEEL_TYPE {
        /**
         * The library's enum also has CIRCLE; only FLOWER exists here.
         */
        FLOWER
    }
}
