/*
 * Holds a single private selected index that starts at -1.
 */
package bririvia.lockscreenpattern.controller;

public class PatternState {
    private int selectedIndex = -1;
}
