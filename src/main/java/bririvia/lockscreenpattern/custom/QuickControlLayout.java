/*
 * A panel of quick toggles for Wi-Fi, Bluetooth, the flashlight and auto-rotation, plus a
 * screen-brightness slider. initViews inflates the layout into this view, makes this object the
 * listener for every control and tints each button with the active or disabled color from the
 * current system state. onClick flips the matching setting and retints the button. The flashlight
 * uses CameraManager torch mode on API 23 and up and the older Camera API below, with flashOn
 * tracking the state in both paths. onDetachedFromWindow turns the torch off and resets its tint.
 */
package bririvia.lockscreenpattern.custom;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.toolapp.emoji.lockscreen.pattern.password.R;

public class QuickControlLayout extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Shared by both flashlight paths; it records whether this view last switched the torch on.
     */
    private boolean flashOn = false;
    private AppCompatImageView wifiButton;
    private AppCompatImageView bluetoothButton;
    private AppCompatImageView flashlightButton;
    private AppCompatImageView rotationButton;

    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Opened lazily, only on the pre-API-23 path. It is released when the torch is switched off or
     * the view is detached.
     */
    private Camera camera;
    private Camera.Parameters cameraParams;
    private CameraManager cameraManager;
    /**
     * Set on the first API-23+ flashlight tap and used again on detach to switch the torch off.
     */
    private String cameraId;

    public QuickControlLayout(Context context) {
        super(context);
        initViews(context);
    }

    public QuickControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public QuickControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children direct children of this LinearLayout.
        View v = mInflater.inflate(R.layout.quick_control_layout,
                this, true);
        wifiButton = (AppCompatImageView) v.findViewById(R.id.btn_toggle_wifi);
        bluetoothButton = (AppCompatImageView) v.findViewById(R.id.btn_toggle_bluetooth);
        flashlightButton = (AppCompatImageView) v.findViewById(R.id.btn_toggle_flashlight);
        rotationButton = (AppCompatImageView) v.findViewById(R.id.btn_toggle_rotation);
        SeekBar seekBar = (SeekBar) v.findViewById(R.id.brightness_seek_bar);

        wifiButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        rotationButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Matches the system brightness setting's 0..255 range, so progress is written unchanged.
        seekBar.setMax(255);
        int defaultBrightnessValue = 0;
        int brightness = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, defaultBrightnessValue);
        seekBar.setProgress(brightness);
        wifiButton.setColorFilter(wifiManager.isWifiEnabled() ? getActiveColor(context) : getDisabledColor(context));
        bluetoothButton.setColorFilter(bluetoothAdapter.isEnabled() ? getActiveColor(context) : getDisabledColor(context));
        // The camera is still null during construction, so isTorchOn returns false and the
        // flashlight always starts with the disabled tint.
        flashlightButton.setColorFilter(isTorchOn() ? getActiveColor(context) : getDisabledColor(context));
        rotationButton.setColorFilter((Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) ?
                getActiveColor(context) : getDisabledColor(context));
    }

    /**
     * A failure, including no camera, is caught. It leaves cameraParams null, which makes the
     * torch methods below return without doing anything.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParams = camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private int getActiveColor(Context context) {
        return ContextCompat.getColor(context, R.color.mantis);
    }

    private int getDisabledColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorControlDisable);
    }

    /**
     * Reads the cached parameters, which enableTorch and disableTorch refresh on each change.
     */
    private boolean isTorchOn() {
        if (camera == null || cameraParams == null) {
            return false;
        }
        try {
            return "torch".equals(cameraParams.getFlashMode());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * flashOn and the active tint are set only after the mode change and preview start all
     * succeed.
     */
    private void enableTorch() {
        if (flashOn || camera == null || cameraParams == null) {
            return;
        }
        try {
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
            camera.startPreview();
            flashOn = true;
            flashlightButton.setColorFilter(getActiveColor(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disableTorch() {
        if (!flashOn || camera == null || cameraParams == null) {
            return;
        }
        try {
            flashlightButton.setColorFilter(getDisabledColor(getContext()));
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
            camera.stopPreview();
            flashOn = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            // The tint shows the requested state right away, without waiting for the radio to
            // confirm it.
            case R.id.btn_toggle_wifi:
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                    wifiButton.setColorFilter(getDisabledColor(context));
                } else {
                    wifiManager.setWifiEnabled(true);
                    wifiButton.setColorFilter(getActiveColor(context));
                }
                break;
            case R.id.btn_toggle_bluetooth:
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    bluetoothButton.setColorFilter(getDisabledColor(context));
                } else {
                    bluetoothAdapter.enable();
                    bluetoothButton.setColorFilter(getActiveColor(context));
                }
                break;
            case R.id.btn_toggle_flashlight:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // The flag is flipped before any torch call; the catch below flips it
                        // back.
                        flashOn = !flashOn;
                        cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
                        cameraId = null;
                        // Uses the first listed camera. An empty list throws, which the catch
                        // handles like any other failure.
                        cameraId = cameraManager.getCameraIdList()[0];
                        if (flashOn) {
                            cameraManager.setTorchMode(cameraId, true);
                            flashlightButton.setColorFilter(getActiveColor(getContext()));
                        } else {
                            cameraManager.setTorchMode(cameraId, false);
                            flashlightButton.setColorFilter(getDisabledColor(getContext()));
                        }
                    } catch (Exception e) {
                        // The torch did not change, so the flag goes back to match it.
                        flashOn = !flashOn;
                        e.printStackTrace();
                    }
                } else {
                    // On older devices the camera is opened only when the system reports a flash.
                    if (camera == null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        getCamera();
                    }
                    // Switching off also releases the camera so other apps can use it; the next
                    // tap opens it again.
                    if (isTorchOn()) {
                        disableTorch();
                        if (camera != null) {
                            camera.release();
                            camera = null;
                        }
                    } else {
                        enableTorch();
                    }
                }
                break;
            case R.id.btn_toggle_rotation:
                // Writing system settings needs the write-settings permission granted to the app.
                ContentResolver cResolver = context.getContentResolver();
                if (Settings.System.getInt(cResolver,
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    Settings.System.putInt(cResolver,
                            Settings.System.ACCELEROMETER_ROTATION, 0);
                    rotationButton.setColorFilter(getDisabledColor(context));
                } else {
                    Settings.System.putInt(cResolver,
                            Settings.System.ACCELEROMETER_ROTATION, 1);
                    rotationButton.setColorFilter(getActiveColor(context));
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // On API 23+ the torch is switched off only if a tap already looked up a camera id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cameraManager != null && cameraId != null) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        // Either way the torch is off now, and the flag and tint say so.
        flashOn = false;
        flashlightButton.setColorFilter(getDisabledColor(getContext()));
        super.onDetachedFromWindow();
    }

    //DISPLAY
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written, so the setProgress call in initViews does not write the
        // value back.
        if (fromUser) {
            ContentResolver cResolver = getContext().getContentResolver();
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ContentResolver cResolver = getContext().getContentResolver();
        // Switches brightness to manual as a drag begins, so automatic mode does not override the
        // values written while dragging.
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
