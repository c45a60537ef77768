/*
 * A task that records the display's HDR capabilities once per session. It reads them from the
 * default display of the Activity it was given, on API level N or later where getHdrCapabilities
 * exists. It stores the supported types and the desired luminance values as a map in hdrInfo.
 */
package com.sina.weibo.player.logger2.task;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Display;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录屏幕 HDR 能力信息
 */
public class RecordHdrInfoTask extends RecordTask {

    /**
     * A weak reference does not keep the context reachable. If the context is collected before the
     * task runs, nothing is recorded.
     */
    private final WeakReference<Context> contextRef;

    public RecordHdrInfoTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void apply(PlaybackStats playbackStats) {
        // Filled at most once: existing hdrInfo is never overwritten, and non-Activity contexts
        // record nothing.
        if (playbackStats.hdrInfo == null) {
            Context context = contextRef.get();
            if (context instanceof Activity) {
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                // Below API level N, or without a display, hdrInfo stays null, so a later task of
                // this kind can still fill it.
                if (display != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Display.HdrCapabilities hdr = display.getHdrCapabilities();
                    // 硬件HDR能力部分
                    String hdrSupportedList = Arrays.toString(hdr.getSupportedHdrTypes());
                    float hdrMaxLuminance = hdr.getDesiredMaxLuminance();
                    float hdrMinLuminance = hdr.getDesiredMinLuminance();
                    float hdrMaxAverageLuminance = hdr.getDesiredMaxAverageLuminance();
                    Map<String, Object> extraInfo = new HashMap<>();
                    extraInfo.put("video_hdr_supported_types", hdrSupportedList);
                    extraInfo.put("video_hdr_max_luminance", hdrMaxLuminance);
                    extraInfo.put("video_hdr_min_luminance", hdrMinLuminance);
                    extraInfo.put("video_hdr_average_luminance", hdrMaxAverageLuminance);
                    playbackStats.hdrInfo = extraInfo;
                }
            }
        }
    }
}
