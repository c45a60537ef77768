/*
 * Answers player codec questions by combining StrategyRegistry switches, known here only by
 * number, with the device's decoder list from CodecUtils. isForcedSoftwareDecode gates both
 * isSoftwareDecodeAvailable and isHevcHardwareDecodable. Each of the two HEVC playback checks
 * builds on those two results plus one more switch. Below API 21, isHevcHardwareDecodable and
 * isHevcPlaybackEnabled return false before reading any switch or codec.
 */
package com.sina.weibo.player.utils;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.sina.weibo.player.config.StrategyRegistry;

public class CodecSupport {

    public static boolean isForcedSoftwareDecode() {
        return StrategyRegistry.isEnabled(3);
    }

    public static boolean isSoftwareDecodeAvailable() {

        // Switch 3 takes precedence: when it is on, this is false even if switch 4 or 5 is on.
        return !isForcedSoftwareDecode() && (StrategyRegistry.isEnabled(4) || StrategyRegistry.isEnabled(5));

    }

    public static boolean isHevcHardwareDecodable() {

        //Android 5.0 以下拿不到 VideoCapabilities，按不支持处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        if (isForcedSoftwareDecode()) { //强制软件解码肯定不是硬件解码
            return false;
        }

        // Stays -1 when no usable HEVC decoder or capabilities are found, so the 1024 test below
        // fails.
        int maxWidth = -1;
        MediaCodecInfo codecInfo = CodecUtils.findCodec(MediaFormat.MIMETYPE_VIDEO_HEVC);

        if (codecInfo != null) {

            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            if (capabilities != null) {
                maxWidth = CodecUtils.getMaxWidth(capabilities);
            }
        }

        // Needs a decoder whose supported width range tops out at 1024 or more, and switch 6 on.
        // For example, an upper width of 1920 passes and one of 720 fails.
        return (maxWidth >= 1024) && StrategyRegistry.isEnabled(6);
    }

    public static boolean isHevcPlaybackEnabled() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // Differs from canUseHevcPlayback only in using switch 7 and in the API 21 check above.
        return (isSoftwareDecodeAvailable() || isHevcHardwareDecodable()) && StrategyRegistry.isEnabled(7);
    }

    public static boolean isOptionEightEnabled() {

        return StrategyRegistry.isEnabled(8);
    }

    public static boolean isOptionNineDisabled() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        return !StrategyRegistry.isEnabled(9);
    }

    /**
     * Has no API level check of its own, so below API 21 it can still be true through
     * isSoftwareDecodeAvailable when switch 10 is on.
     */
    public static boolean canUseHevcPlayback() {
        return (isHevcHardwareDecodable() || isSoftwareDecodeAvailable())
                && StrategyRegistry.isEnabled(10);
    }


    public static boolean isOptionElevenDisabled() {
        return !StrategyRegistry.isEnabled(11);
    }


    public static boolean isOptionTwelveEnabled() {
        return StrategyRegistry.isEnabled(12);
    }
}
