// Stand-in for the colour picker library: the listener told of each colour the user taps.
package com.c.a;

public interface e {

    void a(int colour);
}
