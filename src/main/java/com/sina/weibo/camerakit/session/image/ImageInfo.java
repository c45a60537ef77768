/*
 * Reads an image's size and rotation from a file, or wraps an in-memory bitmap, and exposes both
 * the stored (natural) size and the displayed size. For a path, the EXIF orientation gives the
 * rotation in degrees, and the EXIF length and width tags give the natural size. When those tags
 * fail or yield zero, only the file's bounds are decoded. Width and height are the natural
 * dimensions, swapped when the rotation is 90 or 270. An empty or missing path leaves every size
 * and the rotation at 0.
 */
package com.sina.weibo.camerakit.session.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;

public class ImageInfo {

    /**
     * natural_* are the stored pixel dimensions before rotation; width and height are the
     * dimensions after applying rotation.
     */
    private int natural_height;
    private int natural_width;
    private int height;
    private int width;
    /**
     * Always 0, 90, 180 or 270.
     */
    private int rotation;
    private String path;
    /**
     * Set only by the Bitmap constructor; null for instances built from a path.
     */
    private Bitmap bitmap;

    public ImageInfo(String path){
        // Kept even when the path is empty or missing, so getPath still returns it.
        this.path = path;

        if(TextUtils.isEmpty(path)){
            return;
        }

        if(!new File(path).exists()){
            return;
        }

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Flips, other orientations or an absent tag leave rotation at 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
            // If a size tag is absent, getAttribute returns null and Integer.valueOf throws. The
            // catch swallows this, leaving a size at 0 so the fallback below runs.
            natural_height =Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
            natural_width = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));

            // Example: a stored 4000x3000 image with rotation 90 reports width 3000 and height
            // 4000.
            if(rotation % 180 == 0){
                width = natural_width;
                height = natural_height;
            }else{
                width = natural_height;
                height = natural_width;
            }
        }catch (Exception e){
        }

        // Runs when either dimension is still 0, including when only one EXIF tag was parsed.
        if(natural_height == 0|| natural_width == 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true; // 只读取图片尺寸
                // With inJustDecodeBounds set, only outWidth and outHeight are filled. They are -1
                // when the file can't be decoded, which Math.max turns into 0.
                BitmapFactory.decodeFile(path, options);
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                natural_height = Math.max(imageHeight, 0);
                natural_width = Math.max(imageWidth, 0);
                // Reuses the rotation already read from EXIF, so the swap matches the EXIF-based
                // branch above.
                width = rotation % 180 == 0 ? natural_width : natural_height;
                height = rotation % 180 == 0 ? natural_height : natural_width;
            } catch (Exception e) {

            }
        }

    }

    /**
     * bitmap must be non-null. A bitmap carries no orientation, so rotation stays 0, displayed
     * size equals natural size, and path stays null.
     */
    public ImageInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
        natural_height = bitmap.getHeight();
        natural_width = bitmap.getWidth();
        width = natural_width;
        height = natural_height;
    }


    public int getNatural_height() {
        return natural_height;
    }

    public int getNatural_width() {
        return natural_width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getRotation() {
        return rotation;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
