/*
 * Builds MainActivity through Robolectric's full create, start and resume sequence and drains the
 * main looper. It then renders the decor view into a bitmap saved as a PNG and walks the view tree
 * to print every visible, non-empty text.
 */
package bririvia.lockscreenpattern;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import bririvia.lockscreenpattern.acitvity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone would: Robolectric creates MyApplication and MainActivity, then
 * this saves a picture of the window to target/start.png and prints the texts on screen.
 * Not part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted during setup, so the picture and the texts show the screen
        // after it has settled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist, or opening the stream fails and the run stops.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument has no effect on the file.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png; texts on screen:");
        printTexts(window);
    }

    /**
     * Walks depth first, parent before children. A view that is not VISIBLE hides its whole
     * subtree, even when its children are marked visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
