/*
 * Static helpers for window brightness and the music-stream volume. getScreenBrightness returns
 * the window's own brightness when set; otherwise it returns the system setting as a fraction of a
 * maximum level. That maximum comes from a strategy chosen once per process: the framework's
 * maximum-brightness config on MIUI with API 28 or later, otherwise a fixed 255.
 */
package com.weibo.planetvideo.video.playback2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.weibo.planetvideo.framework.utils.RomUtils;

public class BrightnessHelper {

    private static BrightnessImpl impl;

    /**
     * Example: window value -1 (no override), system setting 128, level 255 gives about 0.502. A
     * null activity or window gives 0. The divisor is at least 1 because ResourceBrightness falls
     * back when its maximum is not positive.
     */
    public static float getScreenBrightness(Activity activity) {
        float brightness = 0;

        if (activity != null && activity.getWindow() != null) {
            brightness = activity.getWindow().getAttributes().screenBrightness;
            if (brightness < 0) {
                brightness = (float) getSystemBrightness(activity.getContentResolver()) / getBrightnessLevel(activity);
            }
        }

        return brightness;
    }

    /**
     * A value of -1, the platform's no-override value, hands brightness back to the system
     * setting.
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        if (activity != null && activity.getWindow() != null) {
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();

            lp.screenBrightness = brightness;
            window.setAttributes(lp);
        }
    }

    /**
     * Returns 255 when the setting cannot be read.
     */
    public static int getSystemBrightness(ContentResolver contentResolver) {
        try {
            return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }

        return 255;
    }

    public static int getVolume(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolume(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Flags 0 change the volume without showing the system volume UI.
     */
    public static void setVolume(Context context, int volume) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public static int getBrightnessLevel(Activity activity) {
        return getBrightnessImpl().getLevel(activity);
    }

    /**
     * Chosen on first use and cached in the static field for later calls.
     */
    private static BrightnessImpl getBrightnessImpl() {
        if (impl == null) {
            if (RomUtils.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                impl = new ResourceBrightness();
            } else {
                impl = new FixedBrightness();
            }
        }

        return impl;
    }


    private static abstract class BrightnessImpl {
        abstract int getLevel(Activity activity);
    }

    /**
     * maxBrightness -1 means not looked up yet. A failed lookup, a null activity or a non-positive
     * result installs a FixedBrightness fallback, which answers every later call.
     */
    private static class ResourceBrightness extends BrightnessImpl {

        int maxBrightness = -1;

        int defaultLevel = -1;

        FixedBrightness fallback;

        @Override
        int getLevel(Activity activity) {
            if (fallback != null) {
                return fallback.getLevel(activity);
            }

            if (maxBrightness == -1 && activity != null) {
                try {
                    maxBrightness = activity.getResources()
                            .getInteger(
                                    activity.getResources()
                                            .getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android")
                            );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (maxBrightness <= 0) {
                fallback = new FixedBrightness();
                return fallback.getLevel(activity);
            }

            return maxBrightness;
        }
    }

    private static class FixedBrightness extends BrightnessImpl {
        @Override
        int getLevel(Activity activity) {
            return 255;
        }
    }
}
