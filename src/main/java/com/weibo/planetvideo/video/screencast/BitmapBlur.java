/*
 * Produces a blurred, reduced copy of a bitmap: the source is shrunk to 40% per side and run
 * through RenderScript's intrinsic Gaussian blur. Every RenderScript object is released before the
 * result is returned.
 */
package com.weibo.planetvideo.video.screencast;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {
    public static Bitmap blur(Context context, Bitmap bitmap) {
        // The output keeps the reduced size, so a 1000x500 source comes back as 400x200.
        float ratio = 0.4f;
        Bitmap scaledBitmap1 = Bitmap.createScaledBitmap(
                bitmap,
                Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio),
                false);

        Bitmap bitmap1 = Bitmap.createBitmap(scaledBitmap1);

        RenderScript renderScript = RenderScript.create(context);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        // U8_4 means four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, scaledBitmap1);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, bitmap1);

        // Set blur radius (maximum 25.0)
        blur.setRadius(25f);
        blur.setInput(tmpIn);
        blur.forEach(tmpOut);

        // The blur writes only into the allocation, so this copy is what fills the returned
        // bitmap.
        tmpOut.copyTo(bitmap1);

        tmpIn.destroy();
        tmpOut.destroy();
        blur.destroy();
        renderScript.destroy();

        return bitmap1;
    }
}
