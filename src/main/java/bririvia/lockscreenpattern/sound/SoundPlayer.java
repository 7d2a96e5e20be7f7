/*
 * A lazily created single instance loads one tone into a SoundPool and plays it at half volume
 * when sound is enabled.
 */
package bririvia.lockscreenpattern.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import bririvia.lockscreenpattern.controller.AppPrefs;

public class SoundPlayer {
    SoundPool soundPool = null;
    private static SoundPlayer instance;
    int toneId = -1;
    /**
     * Copied from AppPrefs.isSoundEnabled only when the instance is built, so later preference
     * changes reach playSound only if this field is set as well.
     */
    public static boolean soundEnabled = true;

    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    private SoundPlayer(Context context) {
        // From Lollipop on, the pool is built with audio attributes and one stream; older systems
        // use the legacy constructor with five music streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(audioAttrib)
                    .build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        // load returns an id at once while decoding continues in the background, and playSound
        // plays this id.
        toneId = soundPool.load(context, R.raw.tone, 1);
        soundEnabled = AppPrefs.isSoundEnabled(context);
    }

    public void playSound() {
        if (!soundEnabled) return;
        // Plays with left and right volume 0.5, priority 1, no loop and normal rate.
        soundPool.play(toneId, 0.5F, 0.5F, 1, 0, 1.0F);
    }
}
