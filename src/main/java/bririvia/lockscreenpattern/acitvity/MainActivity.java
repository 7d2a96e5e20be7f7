/*
 * Hosts the home screen. A fresh start adds HomeFragment to R.id.root, and after a recreation the
 * restored fragment is reused instead of a second one being added. Back on the home fragment shows
 * a native ad whose close finishes the activity; back anywhere else uses the normal behaviour.
 */
package bririvia.lockscreenpattern.acitvity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.apphelper.ads.AdCloseListener;
import com.apphelper.ads.NativeAd;
import com.toolapp.emoji.lockscreen.pattern.password.R;

import bririvia.lockscreenpattern.fragment.HomeFragment;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    private NativeAd nativeAd;

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root);
        Log.d(TAG, "onBackPress: " + fragment);
        if (fragment != null && fragment instanceof HomeFragment) {
            nativeAd.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A result for a request this activity started (the permission dialog's) goes on to the
     * fragments; a fragment's own requests reach it through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Support-library fragments carry their index in the upper 16 bits of the request code, so
        // 0 there marks a request started by the activity itself. For example, 30131 >> 16 is 0.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        nativeAd = new NativeAd.Builder(this,
                getString(R.string.ad_native_id), new AdCloseListener() {
            @Override
            public void onAdClosed() {
                MainActivity.this.finish();
            }
        }).a(false).b(false).build();

        // Window.setStatusBarColor exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }


        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root, new HomeFragment())
                    .commit();
        }
    }
}
