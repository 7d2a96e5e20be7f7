// Stand-in for the colour picker library: the positive button's listener, told the selected
// colour and all the colours the dialog offered.
package com.c.a.a;

import android.content.DialogInterface;

public interface a_2 {

    void a(DialogInterface dialog, int selectedColour, Integer[] allColours);
}
