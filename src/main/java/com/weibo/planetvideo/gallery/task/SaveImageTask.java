/*
 * Background task that saves one gallery image into the shared Pictures folder, under a
 * "planetvideo" subfolder. The file is named by the MD5 hex digest of its URL plus .gif or .jpg.
 * The task holds the image weakly, next to the context reference kept by BaseAsyncTask, and
 * returns false if either has been collected. doInBackground hands the Boolean result back to
 * BaseAsyncTask, which also holds the callback given to the constructor.
 */
package com.weibo.planetvideo.gallery.task;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.sina.weibo.core.utils.MD5;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.framework.base.BaseAsyncTask;
import com.weibo.planetvideo.framework.common.callback.Callback;
import com.weibo.planetvideo.framework.utils.MediaUtils;
import com.weibo.planetvideo.gallery.model.GalleryImage;

import java.io.File;
import java.lang.ref.WeakReference;

public class SaveImageTask extends BaseAsyncTask {
    /**
     * Weak so that a pending save does not keep the image model alive, which is why getModel can
     * return null.
     */
    private WeakReference<GalleryImage> mediaRef;

    @Override
    protected Object doInBackground(Object[] objects) {
        return saveImage((Void[]) objects);
    }

    public SaveImageTask(Context context, Callback<Boolean> callback, GalleryImage media) {
        super(context, callback);
        this.mediaRef = new WeakReference<>(media);
    }

    public GalleryImage getModel() {
        return null == mediaRef ? null : mediaRef.get();
    }

    protected Boolean saveImage(Void... params) {
        Boolean isSaved = false;
        if (null == this.contextRef) {
            return isSaved;
        }
        Context context = (Context) contextRef.get();
        if (null == context) {
            return isSaved;
        }
        Context applicationContext = context.getApplicationContext();
        GalleryImage media = this.mediaRef.get();
        if (null == media) {
            return isSaved;
        }
        try {

            if (!TextUtils.isEmpty(media.url)) {
                String imgType = media.gif ? ".gif" : ".jpg";
                // The same URL always maps to the same name, which is how hasFile spots an image
                // saved earlier.
                String imageName = MD5.hexdigest(media.url) + imgType;
                String saveDirPath = "";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    saveDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                            + File.separator + "planetvideo";
                } else {
                    saveDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                            + File.separator + "planetvideo";
                }
                // If a file with that name is already in the folder, downloading is skipped and
                // success is reported.
                if (hasFile(imageName, saveDirPath)) {
                    return true;
                }
                // get() waits on this background thread until the image loader supplies the image
                // as a local file.
                File file = ImageLoader.with(applicationContext).asFile().load(media.url).submit().get();

                if (file != null) {
                    // On Android 10 (Q) and later, the file goes to MediaUtils.saveImageToPictures
                    // by name only. Earlier versions copy it into saveDirPath, the same path
                    // hasFile checked.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 复制图片到公共空间
                        isSaved = MediaUtils.saveImageToPictures(file, imageName);
                    } else {
                        isSaved = MediaUtils.copyFileToGallery(context, file, saveDirPath, imageName);

                    }
                }
            }
        } catch (Exception e) {
            // The exception is kept in the inherited error field, and the method returns false.
            error = e;
        }
        return isSaved;
    }

    /**
     * Any exception while checking is printed and treated as "not found", so the save goes ahead.
     */
    private boolean hasFile(String imageName, String saveDirPath) {
        try {
            if (new File(saveDirPath, imageName).exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


}
