/*
 * Runs the app's main settings screen. From here the user toggles the lock service, opens the
 * screens for changing the pattern or PIN, picture, wallpaper and style, switches vibration and
 * click sound, and sees banner and interstitial ads. Setup starts in onViewCreated, which wires
 * the toolbar, click listeners, sound player and ads, then asks for phone-state permission. On API
 * 23 and up, enabling the lock needs write-settings permission and then overlay permission, and
 * onActivityResult chains those two requests through request code 78. The lock and vibrate flags
 * live in AppPrefs, and onResume re-syncs both switches from them.
 */
package bririvia.lockscreenpattern.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.apphelper.ads.BannerAd;
import com.apphelper.ads.InterstitialAd;
import com.apphelper.ads.PermissionDialog;
import com.apphelper.ads.StoreDialogFragment;
import com.google.android.gms.ads.AdSize;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.toolapp.emoji.lockscreen.pattern.password.R;

import java.util.List;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.LockScreenService;
import bririvia.lockscreenpattern.permission.PermissionFragment;
import bririvia.lockscreenpattern.sound.SoundPlayer;

public class HomeFragment extends Fragment implements View.OnClickListener {


    private static final String TAG = HomeFragment.class.getSimpleName();
    private SwitchCompat enableSwitch;
    private SwitchCompat vibrateSwitch;
    /**
     * Stays null until loadAds runs; showInterstitialAd checks for null, so an ad request made
     * before then is skipped.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Set in initViews, which onViewCreated calls before any click listener is attached, so
     * onClick can use it without a null check.
     */
    private SoundPlayer clickSoundPlayer = null;
    /**
     * Request code passed to the permission dialog. onActivityResult compares results against it
     * to retry the phone-state request, and it differs from the 78 used for the write-settings
     * screen.
     */
    private int requestCode = 111;

    /**
     * Runs once per created view. Every lookup goes through getView, so it must run after
     * inflation, and the permission request comes last.
     */
    private void initViews() {
        setHasOptionsMenu(true);
        setupToolbar();
        setupListeners();
        clickSoundPlayer = SoundPlayer.getInstance(getActivity());
        loadAds();
        requestPhoneStatePermission();
    }

    /**
     * Turns the lock off if the stored flag is set, otherwise tries to turn it on. Style 0 needs a
     * saved pattern and style 1 a saved PIN; if none is stored, the matching change fragment opens
     * and its callback enables the lock and starts LockScreenService once a non-null value
     * arrives. With a stored secret, the switch is checked, the flag set and the service started
     * at once. Any other style value does nothing.
     */
    private void toggleLockService() {
        if (!AppPrefs.isPasscodeEnabled(getContext())) {
            switch (AppPrefs.getStyle(getActivity())) {
                case 0:
                    String passcodePreference = AppPrefs.getPattern(getActivity());
                    // No saved pattern yet, so the user must draw one first; the method returns
                    // without touching the switch, which onResume updates on return.
                    if (passcodePreference == null) {
                        ChangePatternFragment fragment = new ChangePatternFragment();
                        fragment.setListener(new PatternBaseFragment.PatternChangeListener() {
                            @Override
                            public void onPatternSet(String gesturePattern) {
                                if (gesturePattern != null) {
                                    System.out.println("new PasscodePreference != null");
                                    AppPrefs.enablePasscode(getActivity());
                                    getActivity().startService(new Intent(getActivity(), LockScreenService.class));
                                }
                            }
                        });
                        // Replaces the whole root container and adds the fragment to the back
                        // stack, so Back returns here and onResume re-reads the lock state.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                                .replace(R.id.root, fragment, null)
                                .addToBackStack(fragment.getClass().getSimpleName())
                                .commit();
                        return;

                    }
                    enableSwitch.setChecked(true);
                    AppPrefs.enablePasscode(getActivity());
                    getActivity().startService(new Intent(getActivity(), LockScreenService.class));
                    break;
                case 1:
                    // Same flow as the pattern case, but keyed on a saved PIN and using the
                    // passcode change screen.
                    if (AppPrefs.getPasscode(getContext()) == null) {
                        ChangePasscodeFragment fragment1 = new ChangePasscodeFragment();
                        fragment1.setListener(new PasscodeBaseFragment.PasscodeListener() {
                            @Override
                            public void onPasscodeEntered(String s) {
                                if (s != null) {
                                    System.out.println("new PasscodePreference != null");
                                    AppPrefs.enablePasscode(getActivity());
                                    getActivity().startService(new Intent(getActivity(), LockScreenService.class));
                                }
                            }
                        });
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                                .replace(R.id.root, fragment1, null)
                                .addToBackStack(fragment1.getClass().getSimpleName())
                                .commit();

                        return;
                    }
                    AppPrefs.enablePasscode(getActivity());
                    enableSwitch.setChecked(true);
                    getActivity().startService(new Intent(getActivity(), LockScreenService.class));
                    break;
            }


        } else {
            // The lock was on: clear the flag, uncheck the switch and stop the service.
            AppPrefs.disablePasscode(getActivity());
            enableSwitch.setChecked(false);

            getActivity().stopService(new Intent(getActivity(), LockScreenService.class));
        }
    }

    /**
     * Installs the toolbar as the activity's action bar, so the items inflated in
     * onCreateOptionsMenu appear on it.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findRootChild(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationIcon(R.drawable.ic_wink);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    /**
     * Shows the preloaded interstitial, but only if loadAds has already created one.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    /**
     * On API 23 and up without write-settings access, this opens the system screen for this
     * package, and the result comes back to onActivityResult with code 78. On older versions it
     * does nothing.
     */
    private void requestWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 78);
            }
        }
    }

    /**
     * Asks for READ_PHONE_STATE. If it is not granted, the permission dialog opens with
     * this.requestCode and its click callback pops the back stack; a result with that code makes
     * onActivityResult run this request again. Rationale prompts are passed straight through, and
     * errors from the library show a short toast.
     */
    private void requestPhoneStatePermission() {

        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.READ_PHONE_STATE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!report.areAllPermissionsGranted()) {
                            PermissionDialog.show(getActivity(), requestCode, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getFragmentManager().popBackStack();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        }).onSameThread()
                .check();
    }

    /**
     * Shown as a dialog with setCancelable(false) on the PermissionFragment, and only on API 23+ when overlay
     * drawing is not yet allowed.
     */
    private void requestOverlayPermission() {
        // check if we already  have permission to draw over other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                FragmentManager fm = getFragmentManager();
                PermissionFragment f = new PermissionFragment();
                f.setCancelable(false);
                f.show(fm, f.getClass().getSimpleName());
            }
        }
    }

    /**
     * Opens the store listing through the market scheme, and falls back to the web listing when no
     * app handles that scheme. The flags keep the store out of this task's history and let it open
     * as its own document.
     */
    private void rateApp(Context mContext) {
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
        }
    }

    /**
     * Loads the banner into the ad_view frame and preloads an interstitial with auto-show off, so
     * the interstitial appears only when showInterstitialAd is called.
     */
    private void loadAds() {
        FrameLayout adView = (FrameLayout) findRootChild(R.id.ad_view);
        new BannerAd(getContext(), adView)
                .setAdSize(AdSize.BANNER)
                .setAdUnitId(getString(R.string.banner_ad_unit_id))
                .load();

        interstitialAd = InterstitialAd.newInstance(getContext())
                .setAutoShow(false)
                .setAdUnitId(getString(R.string.full_ad_id));

        interstitialAd.load();
    }

    /**
     * Valid only while the fragment has a view; before onCreateView returns, getView is null.
     */
    private View findRootChild(int id) {
        return getView().findViewById(id);
    }

    private void setupListeners() {
        findRootChild(R.id.enableVibrate_bnt).setOnClickListener(this);
        findRootChild(R.id.enable_btn).setOnClickListener(this);
        findRootChild(R.id.chpicture_btn).setOnClickListener(this);
        findRootChild(R.id.chwall_btn).setOnClickListener(this);
        findRootChild(R.id.change_btn).setOnClickListener(this);
        findRootChild(R.id.style_btn).setOnClickListener(this);
        findRootChild(R.id.rate_btn).setOnClickListener(this);
        // Each switch sits inside its row, and clicks are handled on the rows rather than on the
        // switches.
        enableSwitch = findRootChild(R.id.enable_btn).findViewById(R.id.myswitch);
        vibrateSwitch = findRootChild(R.id.enableVibrate_bnt).findViewById(R.id.vibrate_Btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_layout, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 78 is the write-settings screen. Once writing is allowed, this moves on to the
        // overlay request, and otherwise it asks again until write access is granted.
        if (requestCode == 78) {
            if (Settings.System.canWrite(getContext())) {
                requestOverlayPermission();
            } else {
                requestWriteSettingsPermission();
            }
        } else if (requestCode == this.requestCode) {
            requestPhoneStatePermission();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.home_menu, menu);
        MenuItem menuItem;
        // The icon shows the stored sound flag: the active bell when sound is on, the muted bell
        // when it is off.
        if (AppPrefs.isSoundEnabled(getActivity())) {
            menuItem = menu.findItem(R.id.action_sound);
            menuItem.setIcon(R.drawable.ic_notifications_active_black_24dp);
        } else {
            menuItem = menu.findItem(R.id.action_sound);
            menuItem.setIcon(R.drawable.ic_notifications_off_black_24dp);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sound:
                boolean isSoundEnabled = AppPrefs.isSoundEnabled(getActivity());
                // The icon shows the new state, so it uses the opposite of the value just read.
                // For example, if sound was enabled, the off icon is set and false is stored.
                item.setIcon(isSoundEnabled ? R.drawable.ic_notifications_off_black_24dp : R.drawable.ic_notifications_active_black_24dp);
                AppPrefs.setSoundEnabled(!isSoundEnabled, getActivity());
                // Also updates the static flag on SoundPlayer, so the change takes effect at once
                // without reading prefs again.
                SoundPlayer.soundEnabled = !isSoundEnabled;
                break;
            case R.id.action_store:
                new StoreDialogFragment().show(getActivity().getSupportFragmentManager(), "CrsDialogFragment");
                showInterstitialAd();
                break;
        }
        // Returns true for every item, including ones this switch does not handle.
        return true;
    }


    @Override
    public void onClick(View v) {
        // Plays the click sound first for every view, before any action runs.
        clickSoundPlayer.playSound();
        switch (v.getId()) {

            case R.id.change_btn:
                Fragment fragment = null;
                // Style 0 opens the pattern change screen and style 1 the PIN change screen; any
                // other style leaves fragment null.
                switch (AppPrefs.getStyle(getActivity())) {
                    case 0:
                        fragment = new ChangePatternFragment();
                        break;
                    case 1:
                        fragment = new ChangePasscodeFragment();
                        break;
                }
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state, at the cost of the transaction not surviving a state restore.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, fragment, null)
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();
                // Shows the interstitial on about half the clicks, using the parity of the current
                // millisecond as a coin flip. For example, a time ending in 4 shows it and one
                // ending in 7 does not.
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
                break;
            case R.id.chpicture_btn:
                Fragment picturefragment = null;
                // Style 1 gets the picture screen; every other style, including 0, gets the
                // pattern settings screen.
                if (AppPrefs.getStyle(getActivity()) == 1) {
                    picturefragment = new ChangePictureFragment();
                } else {

                    picturefragment = new PatternSettingsFragment();
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, picturefragment, null)
                        .addToBackStack(picturefragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
                break;

            case R.id.chwall_btn:
                Fragment wallfragment = new WallpaperFragment();

                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, wallfragment, null)
                        .addToBackStack(WallpaperFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
                break;
            case R.id.enableVibrate_bnt:
                // Stores the opposite of the current switch state, then flips the switch so the
                // pref and the switch agree. For example, an unchecked switch stores true and then
                // becomes checked.
                AppPrefs.setVibrateEnabled(getActivity(), !vibrateSwitch.isChecked());
                vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();

                }
                break;
            case R.id.enable_btn:
                // Each missing permission opens its request and stops here, so the user taps again
                // after granting. A granted write permission, though, leads straight to the
                // overlay request through onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(getContext())) {
                        requestWriteSettingsPermission();
                        return;
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                    requestOverlayPermission();
                    return;
                }


                toggleLockService();
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }

                break;
            case R.id.rate_btn:
                rateApp(getContext());
                break;
            case R.id.style_btn:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, new StyleFragment(), null)
                        .addToBackStack(StyleFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
                break;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs both switches from prefs on every resume. This picks up a lock enabled by a
        // change screen's callback while this view was replaced.
        Log.d(TAG, "onResume lock:" + AppPrefs.isPasscodeEnabled(getActivity()));

        ((SwitchCompat) findRootChild(R.id.enable_btn).findViewById(R.id.myswitch)).setChecked(AppPrefs.isPasscodeEnabled(getActivity()));
        ((SwitchCompat) findRootChild(R.id.vibrate_Btn)).setChecked(AppPrefs.isVibrateEnabled(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
