// Stand-in for the colour picker library: holds the wheel type enum the callers pass to the
// dialog builder. This stand-in draws a grid of swatches whatever the type.
package com.c.a;

public class c_2 {

    private c_2() {
    }

    public enum a_2 {
        FLOWER
    }
}
