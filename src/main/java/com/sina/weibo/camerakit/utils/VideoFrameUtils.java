/*
 * Grabs a frame from a video with WBMediaMetaDataRetriever, rotates it by the clip's rotate
 * metadata, and releases the retriever whenever one was created.
 */
package com.sina.weibo.camerakit.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.sina.weibo.camerakit.decoder.WBMediaMetaDataRetriever;

public class VideoFrameUtils {

    /**
     * 提取视频文件的一帧图像并按视频旋转角度旋转，获取失败时返回null
     */
    public static Bitmap extractVideoFrame(String videoPath) {
        Bitmap bitmap = null;

        WBMediaMetaDataRetriever retriever = null;
        try {
            // 创建一个视频提取工具
            retriever = new WBMediaMetaDataRetriever();
            // 准备相关数据，比如视频文件的地址
            retriever.setDataSource(videoPath);
            // 获取视频帧的图像
            bitmap = retriever.getFrameAtTime();

            final String r = retriever.extractMetadata("rotate");
            // Any Throwable, including a missing or non-numeric rotate value, is swallowed. The
            // frame read before the failure is then returned unrotated, or null if no frame was
            // read.
            int videoTag = Integer.parseInt(r);

            if (videoTag != 0) {
                Matrix matrix = new Matrix();
                // For example, rotate 90 turns a 1920x1080 frame into a 1080x1920 bitmap.
                matrix.postRotate(videoTag);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }


        } catch (Throwable e) {
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Throwable ignored) {
                }
            }
        }
        return bitmap;
    }
}
