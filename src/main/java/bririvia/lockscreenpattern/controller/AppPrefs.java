/*
 * Stores lock-screen settings as key-value pairs in Android SharedPreferences, mostly in the
 * "pass_code" file, with the vibrate and hide-pattern flags in "satate_switch" and the reload flag
 * in "reload state". Every getter opens the file again and supplies its own default, so an unset
 * key never throws. Setters use apply(), which updates the in-memory map at once and writes to
 * disk later, so a getter called right after a setter already sees the new value. The two icon
 * arrays pair each normal asset path with its pressed counterpart by index.
 */
package bririvia.lockscreenpattern.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;

import bririvia.lockscreenpattern.custom.shape.VectorParser;

public class AppPrefs {

	/**
	 * Public and not final, so changing it alters what isSlideUnlock returns while no slide-unlock
	 * value has been stored.
	 */
	public static boolean slideUnlockDefault = true;
	/**
	 * Both blur methods read this field on each call, so reassigning it moves both of them to the
	 * new key.
	 */
	public static String blurWallpaperKey = "blur_wallpaper_key";
	/**
	 * Returned by getWallpaper until setWallpaper has stored a path.
	 */
	public static String defaultWallpaper = "assets://wallpaper/s1.jpg";

	public static void setStyle(int index, Context context){
		context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).edit().putInt("style_key", index).apply();
	}

	public static int getStyle(Context context){
		// Defaults to 1 when no style has been saved, so StyleFragment shows its second grid item
		// as checked on first run.
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getInt("style_key", 1);
	}

	public static void setTypeIndex(int index, Context context){
		context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).edit().putInt("type index", index).apply();
	}

	public static void setSoundEnabled(boolean f, Context context){
		context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).edit().putBoolean("sound_state_key", f).apply();
	}

	public static boolean isSoundEnabled(Context context) {
		// Sound is off by default, and SoundPlayer copies this value only once, when its single
		// instance is created.
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getBoolean("sound_state_key", false);
	}

	public static boolean isSlideUnlock(Context context){
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getBoolean("slide_unlock_key", slideUnlockDefault);
	}

	public static void setPasscode(String x, Context context) {
		context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).edit().putString("passcode_key", x).apply();
	}

	public static String getPasscode(Context context) {
		// null means no passcode is stored; StyleFragment relies on this to decide whether to open
		// the passcode setup screen.
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getString("passcode_key", null);
	}

	public static void setPattern(String x, Context context) {
		context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).edit().putString("pattern_key", x).apply();
	}

	public static String getPattern(Context context){
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getString("pattern_key", null);
	}

	public static void setMask(int maskIndex, Context context){
		context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).edit().putInt("mask", maskIndex).apply();
	}

	public static int getMask(Context context){
		// Without a stored mask the index falls back to VectorParser.iconIndex, which is read at
		// call time.
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getInt("mask", VectorParser.iconIndex);
	}

	public static int getMaskType(Context context){
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getInt("mask_type_key", VectorParser.iconIndex);
	}

	public static void setColor(int color, Context context){
		context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).edit().putInt("color", color).apply();
	}

	public static int getColor(Context context){
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getInt("color", Color.WHITE);
	}

	public static int getIconStyle(Context context){
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getInt("icon_style_key", 0);
	}

	public static void setWallpaper(String file, Context context){
		SharedPreferences sp = context.getSharedPreferences("pass_code", Context.MODE_PRIVATE);
		// A new wallpaper makes any blurred copy stale, so the stored blur path is cleared first;
		// getWallpaperBlur then returns null until a new blurred file is stored.
		if (getWallpaperBlur(context) != null) setWallpaperBlur(null, context);
		// Uri.decode turns percent-escapes back into characters, for example "my%20photo.jpg"
		// becomes "my photo.jpg", so the stored value is the plain path.
		sp.edit().putString("wallpaper_key", Uri.decode(file)).apply();
	}

	public static void setWallpaperBlur(String file, Context context){
		SharedPreferences sp = context.getSharedPreferences("pass_code", Context.MODE_PRIVATE);
		// Passing null as the value makes SharedPreferences remove the key, so getWallpaperBlur
		// falls back to its null default.
		sp.edit().putString(blurWallpaperKey, file).apply();
	}

	public static String getWallpaper(Context context){
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getString("wallpaper_key", defaultWallpaper);
	}

	public static String getWallpaperBlur(Context context){
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getString(blurWallpaperKey, null);
	}

	public static void enablePasscode(Context context) {
		// Enabling and disabling only flip one boolean; the stored passcode string is kept either
		// way.
		context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).edit().putBoolean("enable_key", true).apply();
	}

	public static boolean isPasscodeEnabled(Context context) {
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).getBoolean("enable_key", false);
	}

	public static void disablePasscode(Context context) {
		context.getSharedPreferences("pass_code", Context.MODE_PRIVATE).edit().putBoolean("enable_key", false).apply();
	}

	public static void setVibrateEnabled(Context context, boolean enable) {
		// The vibrate and hide-pattern flags live in a separate preference file, so clearing
		// "pass_code" does not reset them.
		context.getSharedPreferences("satate_switch", Context.MODE_PRIVATE)
				.edit().putBoolean("enable_vibrate", enable).apply();
	}

	public static boolean isVibrateEnabled(Context context) {
		return context.getSharedPreferences("satate_switch", Context.MODE_PRIVATE)
				.getBoolean("enable_vibrate", false);
	}

	public static void setHidePattern(Context context, boolean hide) {
		context.getSharedPreferences("satate_switch", Context.MODE_PRIVATE)
				.edit().putBoolean("hide_pattern", hide).apply();
	}

	public static boolean isHidePattern(Context context) {
		return context.getSharedPreferences("satate_switch", Context.MODE_PRIVATE)
				.getBoolean("hide_pattern", false);
	}

	public static void setDrawFloatingType(Context context, int index) {
		context.getSharedPreferences("pass_code", Context.MODE_PRIVATE)
				.edit().putInt("draw_floating_type", index).apply();
	}

	public static int getDrawFloatingType(Context context) {
		return context.getSharedPreferences("pass_code", Context.MODE_PRIVATE)
				.getInt("draw_floating_type", 0);
	}

	/**
	 * Indexes 0 to 9, each holding its own value.
	 */
	public static final int[] digits = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

	/**
	 * Eighteen normal-state icon paths for styles 0 to 17; index i here pairs with index i in
	 * pressedPatternIcons, so both arrays must keep the same length and order.
	 */
	public static final String[] patternIcons = {"iconpng/style_0.png"
			, "iconpng/style_1.png"
			, "iconpng/style_2.png"
			, "iconpng/style_3.png"
			, "iconpng/style_4.png"
			, "iconpng/style_5.png"
			, "iconpng/style_6.png"
			, "iconpng/style_7.png"
			, "iconpng/style_8.png"
			, "iconpng/style_9.png"
			, "iconpng/style_10.png"
			, "iconpng/style_11.png"
			, "iconpng/style_12.png"
			, "iconpng/style_13.png"
			, "iconpng/style_14.png"
			, "iconpng/style_15.png"
			, "iconpng/style_16.png"
			, "iconpng/style_17.png"};

	public static final String[] pressedPatternIcons = {"iconpng/style_0_press.png"
			, "iconpng/style_1_press.png"
			, "iconpng/style_2_press.png"
			, "iconpng/style_3_press.png"
			, "iconpng/style_4_press.png"
			, "iconpng/style_5_press.png"
			, "iconpng/style_6_press.png"
			, "iconpng/style_7_press.png"
			, "iconpng/style_8_press.png"
			, "iconpng/style_9_press.png"
			, "iconpng/style_10_press.png"
			, "iconpng/style_11_press.png"
			, "iconpng/style_12_press.png"
			, "iconpng/style_13_press.png"
			, "iconpng/style_14_press.png"
			, "iconpng/style_15_press.png"
			, "iconpng/style_16_press.png"
			, "iconpng/style_17_press.png"};


	public static void setReloaded(Context ctx, boolean state){
		// Kept in its own preference file and read with a default of false.
		ctx.getSharedPreferences("reload state", Context.MODE_PRIVATE).edit().putBoolean("reload", state).apply();
	}

	public static boolean isReloaded(Context ctx){
		return ctx.getSharedPreferences("reload state", Context.MODE_PRIVATE).getBoolean("reload", false);
	}

}
