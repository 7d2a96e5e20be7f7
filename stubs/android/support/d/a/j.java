// Stand-in for the support library's vector drawable path parser: hands on to the platform's
// PathParser.
package android.support.d.a;

import android.graphics.Path;
import android.util.PathParser;

public class j {

    /** createPathFromPathData. */
    public static Path a(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }
}
