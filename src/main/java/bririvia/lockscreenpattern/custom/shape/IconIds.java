/*
 * Holds one public, reassignable table of thirty integer resource ids that other code can read or
 * replace. It has no methods and no bounds checks, so any index into it must stay between 0 and
 * 29.
 */
package bririvia.lockscreenpattern.custom.shape;

public class IconIds {
    // Drawable resource ids
    public static int[] iconIds = {
            2131165190,
            2131165191,
            2131165202,
            2131165213,
            2131165214,
            2131165215,
            2131165216,
            2131165217,
            2131165218,
            2131165219,
            2131165192,
            2131165193,
            2131165194,
            2131165195,
            2131165196,
            2131165197,
            2131165198,
            2131165199,
            2131165200,
            2131165201,
            2131165203,
            2131165204,
            2131165205,
            2131165206,
            2131165207,
            2131165208,
            2131165209,
            2131165210,
            2131165211,
            2131165212
    };
}
