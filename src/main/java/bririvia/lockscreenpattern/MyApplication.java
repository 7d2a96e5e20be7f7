package bririvia.lockscreenpattern;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.d.a.a.a.b.c;
import com.d.a.b.a.g;
import com.d.a.b.d_2;
import com.d.a.b.e_2;

import org.json.JSONArray;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.LockScreenService;
import bririvia.lockscreenpattern.image.CommonUtils;
import bririvia.lockscreenpattern.sound.SoundPlayer;

public class MyApplication extends Application {

    private void initImageLoader(){
        e_2.a_2 builder = new e_2.a_2(this);
        builder
                .b(3)
                .a()
                .a(new com.d.a.a.b.a.c())
                .a(new c())
                .a(6)
                .c(50 * 1024 * 1024)
                .a(g.LIFO)
                .a(CommonUtils.getMemoryOnlyOptions())
                .b()
                ;
        // Initialize the image loader with the built configuration.
        d_2.a().a(builder.c());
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
            // The indexes are stored as a JSON array string. A missing key falls back to "[]", so
            // the loop runs zero times and digits keeps its current values.
            JSONArray test = new JSONArray(sharedPrefs.getString("index_test" , "[]"));
            for(int i = 0 ; i< test.length(); i++){
                Log.d("your JSON Array", test.getInt(i)+"");

                AppPrefs.digits[i] = test.getInt(i);
            }
        } catch (Exception e) {
            // Any parse or store failure is only logged, and the rest of startup still runs.
            e.printStackTrace();
        }

        // The lock service starts only when a passcode is enabled. From API 26 it has to go
        // through startForegroundService.
        if (AppPrefs.isPasscodeEnabled(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(new Intent(this, LockScreenService.class));
            } else {
                startService(new Intent(this, LockScreenService.class));
            }
        }

        SoundPlayer.getInstance(this);
    }

}
