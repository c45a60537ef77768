/*
 * Reads an asset file byte by byte into memory and decodes it as UTF-8; any failure, such as a
 * missing file, yields an empty string instead of an exception.
 */
package com.weibo.planetvideo.framework.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetReader {
    
    /**
     * 读取asset的一个文件内容，并以UTF-8的格式返回
     * @param fileName assets下的文件名
     * @return UTF-8文件内容。
     */
    public static String readAsset(Context ctx, String fileName) {
        String result = "";
        try {
            InputStream in = ctx.getResources().getAssets().open(fileName);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int b;
            // Reads one byte per call until read returns -1 at end of stream.
            while ((b = in.read()) != -1) {
                bout.write(b);
            }
            byte[] b2 = bout.toByteArray();
            bout.close();
            in.close();
            result = new String(b2, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }
}
