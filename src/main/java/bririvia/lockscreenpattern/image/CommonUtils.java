/*
 * Gathers small Android helpers: window flags chosen by OS level, two Universal Image Loader
 * option sets, styled toasts, background JPEG saving, clearing a folder, reading the screen size
 * and a short vibration. The methods share no state, and each works only on the Context or data
 * passed in.
 */
package bririvia.lockscreenpattern.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.toolapp.emoji.lockscreen.pattern.password.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtils {

    public static int getWindowFlags(Context context) {
        // Checks run from the newest level down, so the first match wins. API 21 and up gets only
        // FLAG_LAYOUT_IN_SCREEN, API 14 to 20 also gets hardware acceleration and fullscreen, and
        // anything older gets fullscreen alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // New Android
            return WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Old Android
            return WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        // even older Android
        return WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * This is the same chain as getDiskCachedOptions except for cacheOnDisk(false). Keep the two in step
     * when changing other settings.
     */
    public static DisplayImageOptions getMemoryOnlyOptions() {
        // RGB_565 stores two bytes per pixel and no alpha, and EXACTLY scales the decoded image to
        // the target size. Images fade in over 400 ms.
        return new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheOnDisk(false).displayer(new FadeInBitmapDisplayer(400)).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public static DisplayImageOptions getDiskCachedOptions() {
        return new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(400)).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public static void showToast(Context context, int resId) {
        // Resolves the string resource and forwards it to the String overload, so both overloads
        // share the same styling.
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // The gradient background replaces the default toast frame. The padding call below then
        // sets left and right padding to R.dimen.small and keeps the current top and bottom.
        toast.getView().setBackgroundResource(R.drawable.navi_back_gradien);
        View v = toast.getView();
        int pad = context.getResources().getDimensionPixelSize(R.dimen.small);
        v.setPadding(pad, v.getPaddingTop(), pad, v.getPaddingBottom());
        toast.show();
    }

    public static void saveBitmap(final Bitmap bitmap, final int quality, final String filePath, final Runnable callback) {
        // Compresses to JPEG off the main thread on the shared thread pool, so several saves can
        // run at once. The quality value goes straight to compress, which takes 0 to 100.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (callback != null) {
                    callback.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void deleteFilesIn(File dir) {
        if (dir != null && dir.isDirectory()) {
            // Only plain files directly inside dir are deleted. Subfolders and their contents
            // stay, and the results of delete are ignored.
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // Returns {width, height} in pixels, taken from the resources' display metrics.
        return new int[]{displaymetrics.widthPixels, displaymetrics.heightPixels};
    }

    public static void vibrate2(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds.
        v.vibrate(200);
    }

}
