// Stand-in for the colour picker library: the listener told of each colour the user taps.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int colour);
}
