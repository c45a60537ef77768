/*
 * Queries the platform MediaCodecList for video decoders and reads limits from a decoder's
 * CodecCapabilities. findCodec returns the first decoder for a MIME type that passes
 * isUsableCodec's name filter. getCodecNames lists every decoder for that type without the filter.
 * The capability readers return 0 or false for null input, and the four video-limit readers also
 * do so below API 21. Otherwise they report the upper end of a range, or the largest profile or
 * level. Query errors are logged and turned into null or an empty string rather than thrown.
 */
package com.sina.weibo.player.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

public class CodecUtils {

    public static String adaptivePlayback = MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback;

    public static MediaCodecInfo findCodec(String mimeType) {

        try {

            int numCodecs = MediaCodecList.getCodecCount();
            MediaCodecInfo codecInfo;

            for (int i = 0; i < numCodecs; i++) {

                codecInfo = MediaCodecList.getCodecInfoAt(i);

                // Encoders are skipped, as are decoders whose names isUsableCodec rejects, so the
                // result is the first remaining match in list order.
                if (codecInfo.isEncoder() || !isUsableCodec(codecInfo)) {
                    continue;
                }

                String types[] = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {

                    if (types[j].equalsIgnoreCase(mimeType)) {
                        // MIME types are compared ignoring case, so "VIDEO/HEVC" matches
                        // "video/hevc".
                        return codecInfo;
                    }

                }
            }
        } catch (Exception e) {

            // Any exception while walking the list is logged, and the method falls through to
            // null, the same as when nothing matches.
            Logger.logError("MediaCodecCapability", e);
        }

        return null;
    }

    /**
     * 判断 MediaCodec 是否可用 -- 有时候返回的 codecInfo 不过是软解的封装而已，所以 isUsableCodec
     */
    public static boolean isUsableCodec(MediaCodecInfo codecInfo) {

        String name = codecInfo != null ? codecInfo.getName() : null;

        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // A case-sensitive substring test on the name: any name containing "google", "ffmpeg" or
        // "sw" counts as unusable, and a null or empty name does too.
        return !(name.contains("google") || name.contains("ffmpeg") || name.contains("sw"));
    }

    /**
     * 获取解码名称
     */
    public static String getCodecNames(String mimeType) {

        StringBuffer sb = new StringBuffer();

        try {

            int numCodecs = MediaCodecList.getCodecCount();
            MediaCodecInfo codecInfo;

            for (int i = 0; i < numCodecs; i++) {
                codecInfo = MediaCodecList.getCodecInfoAt(i);

                // Unlike findCodec, isUsableCodec is not applied here, so names that filter
                // rejects are listed as well.
                if (codecInfo.isEncoder()) {
                    continue;
                }

                String types[] = codecInfo.getSupportedTypes();

                for (int j = 0; j < types.length; j++) {

                    if (types[j].equalsIgnoreCase(mimeType)) {
                        // Each match is followed by '#', so two matches "a" and "b" give "a#b#"
                        // with a trailing separator, and no match gives "".
                        sb.append(codecInfo.getName()).append("#");
                    }
                }

            }


        } catch (Exception e) {
            Logger.logError("MediaCodecCapability", e);
        }

        return sb.toString();
    }

    public static int getMaxWidth(MediaCodecInfo.CodecCapabilities capabilities) {
        // VideoCapabilities only exists from API 21, and getVideoCapabilities is null for
        // non-video capabilities; both cases yield 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && capabilities != null) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
            if (videoCapabilities != null) {
                // Upper end of the supported width range, so a range of 96 to 4096 returns 4096.
                // The height, bitrate and frame-rate readers below follow the same pattern.
                return videoCapabilities.getSupportedWidths().getUpper().intValue();
            }
        }
        return 0;
    }

    public static int getMaxHeight(MediaCodecInfo.CodecCapabilities capabilities) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && capabilities != null) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
            if (videoCapabilities != null) {
                return videoCapabilities.getSupportedHeights().getUpper().intValue();
            }
        }
        return 0;
    }

    public static int getMaxBitrate(MediaCodecInfo.CodecCapabilities capabilities) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && capabilities != null) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
            if (videoCapabilities != null) {
                return videoCapabilities.getBitrateRange().getUpper().intValue();
            }
        }
        return 0;
    }

    public static int getMaxFrameRate(MediaCodecInfo.CodecCapabilities capabilities) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && capabilities != null) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
            if (videoCapabilities != null) {
                return videoCapabilities.getSupportedFrameRates().getUpper().intValue();
            }
        }
        return 0;
    }


    public static boolean isAdaptivePlaybackSupported(MediaCodecInfo.CodecCapabilities capabilities) {
        // isFeatureSupported exists from API 19, hence the KITKAT cutoff here rather than
        // LOLLIPOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && capabilities != null) {
            return capabilities.isFeatureSupported(adaptivePlayback);
        }
        return false;
    }

    public static int getMaxProfile(MediaCodecInfo.CodecCapabilities capabilities) {
        // Profiles are compared as raw int constants; 0 remains when the array is null or holds no
        // non-null entry.
        int maxProfile = 0;

        if (capabilities != null && capabilities.profileLevels != null) {

            for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) {
                if (profileLevel != null) {
                    maxProfile = Math.max(maxProfile, profileLevel.profile);
                }
            }
        }

        return maxProfile;
    }

    public static int getMaxLevel(MediaCodecInfo.CodecCapabilities capabilities) {

        int maxLevel = 0;
        if (capabilities != null && capabilities.profileLevels != null) {

            for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) {
                if (profileLevel != null) {
                    maxLevel = Math.max(maxLevel, profileLevel.level);
                }
            }
        }

        return maxLevel;
    }

    /**
     * Finds the numerically largest profile first, then the largest level listed with exactly that
     * profile. Entries (profile 1, level 256), (2, 64) and (2, 128) give 128 here, while
     * getMaxLevel would give 256.
     */
    public static int getMaxLevelForTopProfile(MediaCodecInfo.CodecCapabilities capabilities) {
        int maxLevel = 0;
        if (capabilities != null && capabilities.profileLevels != null) {
            int maxProfile = 0;

            for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) {
                maxProfile = Math.max(profileLevel.profile, maxProfile);
            }

            for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) {
                if (profileLevel.profile == maxProfile) {
                    maxLevel = Math.max(profileLevel.level, maxLevel);
                }
            }
        }
        return maxLevel;
    }
}
