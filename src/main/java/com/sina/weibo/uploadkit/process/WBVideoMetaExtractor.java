/*
 * A MetaExtractor whose Factory hands out a new instance on each create; extraction copies the
 * input video's moov box to the output path through a native ffmpeg call.
 */
package com.sina.weibo.uploadkit.process;

import com.sina.weibo.camerakit.session.WBFFmpegUtils;
import com.sina.weibo.uploadkit.upload.processor.MetaExtractor;

/**
 * Extracts a video's moov box with camerakit's ffmpeg.
 */
public class WBVideoMetaExtractor implements MetaExtractor {

    @Override
    public boolean extractMeta(String inputPath, String outputPath) {
        // A negative native result means failure; zero or any positive value counts as success.
        return WBFFmpegUtils.nativeExtractMoov(inputPath, outputPath) >= 0;
    }

    public static class Factory implements MetaExtractor.Factory {
        @Override
        public MetaExtractor create() {
            return new WBVideoMetaExtractor();
        }
    }
}
