/*
 * Reads a vector drawable's XML resource into a VectorInfo. It walks the element tree once, keeps
 * the viewport size from the vector tag and the pathData string from a path tag, then turns that
 * string into a Path. The class also holds shared static state: a current index and a list of
 * seventeen shape drawables.
 */
package bririvia.lockscreenpattern.custom.shape;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Vector path parser
 */
public class VectorParser {

    public static class VectorInfo {
        public float viewportWidth;
        public float viewportHeight;
        public String pathData;
        public Path path;
    }

    /**
     * Precondition: the root element has at least one attribute, because its namespace is read
     * from attribute 0 and reused for every later attribute lookup.
     */
    public static VectorInfo parseVector(Resources resources, int resId) throws IOException, XmlPullParserException {

        XmlResourceParser parser = resources.getXml(resId);
        try {
            // Skips the prolog so the parser sits on the root start tag, which the main loop then
            // handles as its first event.
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }

            VectorInfo vectorInfo = new VectorInfo();
            int type = parser.getEventType();
            // The loop ends at END_DOCUMENT or at an end tag shallower than innerDepth, which is
            // the root's own close. For example, with the root at depth 1, innerDepth is 2.
            int innerDepth = parser.getDepth() + 1;
            String namespace = parser.getAttributeNamespace(0);
            while (type != XmlPullParser.END_DOCUMENT
                    && (parser.getDepth() >= innerDepth || type != XmlPullParser.END_TAG)) {
                if (type == XmlPullParser.START_TAG) {
                    final String tag = parser.getName();
                    switch (tag) {
                        case "path":
                            // If several path tags appear, each overwrites the last, so only the
                            // final one is kept.
                            vectorInfo.pathData = parser.getAttributeValue(namespace, "pathData");
                            break;
                        case "vector":
                            // A missing viewport attribute leaves the value at -1.
                            vectorInfo.viewportWidth = parser.getAttributeFloatValue(namespace, "viewportWidth", -1);
                            vectorInfo.viewportHeight = parser.getAttributeFloatValue(namespace, "viewportHeight", -1);
                            break;
                    }
                }
                type = parser.next();
            }
            vectorInfo.path = PathParser.createPathFromPathData(vectorInfo.pathData);
            return vectorInfo;
        } finally {
            // Closed on every path, so no parser is left open.
            parser.close();
        }
    }

    public static int iconIndex = 0;
    public static int[] drawableIds = {
            R.drawable.ic_circle_24dp,
            R.drawable.shape_svg_2,
            R.drawable.shape_svg_3,
            R.drawable.shape_svg_4,
            R.drawable.shape_svg_8,
            R.drawable.shape_svg_9,
            R.drawable.shape_svg_10,
            R.drawable.shape_svg_11,
            R.drawable.shape_svg_13,
            R.drawable.shape_svg_14,
            R.drawable.shape_svg_15,
            R.drawable.shape_svg_16,
            R.drawable.shape_svg_17,
            R.drawable.shape_svg_18,
            R.drawable.shape_svg_19,
            R.drawable.shape_svg_24,
            R.drawable.shape_svg_25
    };
}
