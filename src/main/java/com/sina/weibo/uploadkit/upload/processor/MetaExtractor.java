package com.sina.weibo.uploadkit.upload.processor;

/**
 * Copies a media file's header (the moov box) to its own file, so the server can read the media
 * before the data arrives.
 */
public interface MetaExtractor {
    boolean extractMeta(String inputPath, String outputPath);

    interface Factory {
        MetaExtractor create();
    }
}
