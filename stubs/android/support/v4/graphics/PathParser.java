// Stand-in for the support library's vector drawable path parser: hands on to the platform's
// PathParser.
package android.support.v4.graphics;

import android.graphics.Path;

public class PathParser {

    public static Path createPathFromPathData(String pathData) {
        return android.util.PathParser.createPathFromPathData(pathData);
    }
}
