// Stand-in for the colour picker library: the positive button's listener, told the selected
// colour and all the colours the dialog offered.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColour, Integer[] allColours);
}
