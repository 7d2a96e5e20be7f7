/*
 * Sets up process-wide state when the app process starts. It configures the shared image loader
 * first, so later code in the process finds it ready. It then writes first-run defaults for
 * vibration and pattern visibility and copies a saved JSON array of ints into AppPrefs.digits.
 * Finally it starts LockScreenService when a passcode is enabled.
 */
package bririvia.lockscreenpattern;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.LockScreenService;
import bririvia.lockscreenpattern.image.CommonUtils;
import bririvia.lockscreenpattern.sound.SoundPlayer;

public class MyApplication extends Application {

    /**
     * Builds the one configuration for the shared loader. The memory cache holds weak references
     * and keeps one size per image, and disk files get MD5 names. The disk cache is 50 MB (50 *
     * 1024 * 1024 = 52,428,800 bytes), there are six worker threads, and LIFO order loads the most
     * recently requested image first.
     */
    private void initImageLoader(){
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        builder
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPoolSize(6)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(CommonUtils.getMemoryOnlyOptions())
                .writeDebugLogs()
                ;
        // Initialize the image loader with the built configuration.
        ImageLoader.getInstance().init(builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader();

        // Vibration on and the pattern visible are the first start's defaults; a later process
        // start keeps what was saved.
        if (!getSharedPreferences("satate_switch", MODE_PRIVATE).contains("enable_vibrate")) {
            AppPrefs.setVibrateEnabled(this, true);
            AppPrefs.setHidePattern(this, false);
        }

        // Pair points to array int of index

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // A missing key falls back to "[]", so the loop does nothing. A stored value of
            // [0,4,8] sets digits[0], digits[1] and digits[2] to 0, 4 and 8. A parse or element
            // error is caught below and only printed, and entries copied before it stay in place.
            JSONArray test = new JSONArray(sharedPrefs.getString("index_test" , "[]"));
            for(int i = 0 ; i< test.length(); i++){
                Log.d("your JSON Array", test.getInt(i)+"");

                AppPrefs.digits[i] = test.getInt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppPrefs.isPasscodeEnabled(this)) {
            // From Android 8 an app in the background may not start a plain service, so the
            // foreground variant is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(new Intent(this, LockScreenService.class));
            } else {
                startService(new Intent(this, LockScreenService.class));
            }
        }

        SoundPlayer.getInstance(this);
    }

}
