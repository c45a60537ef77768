/*
 * Model that saves the chosen gallery image in the background and remembers which image is
 * current. The presenter keeps the current image updated through setMedia and reads it back with
 * getMedia when a save is requested. It then passes that image to saveMedia, which starts a
 * SaveImageTask through AsyncTaskRunner.
 */
package com.weibo.planetvideo.gallery;

import android.text.TextUtils;

import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.callback.Callback;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.gallery.contract.GalleryContract;
import com.weibo.planetvideo.gallery.task.SaveImageTask;
import com.weibo.planetvideo.gallery.model.GalleryImage;
import com.weibo.planetvideo.gallery.model.GalleryPage;

public class GalleryPicSaver implements GalleryContract.MediaModel {

    private SaveImageTask saveTask;
    private StatisticsContext host;
    /**
     * Image of the current page, null until set; the presenter saves whatever is held here.
     */
    private GalleryImage currentPic;
    private GalleryPage currentParams;

    public GalleryPicSaver(StatisticsContext host) {
        this.host = host;
    }

    @Override
    public void setPage(GalleryPage params) {
        this.currentParams = params;
    }

    @Override
    public void saveMedia(GalleryImage pic, Callback<Boolean> callback) {
        if (pic == null) return;

        // 同一张图片正在保存时不重复保存
        if (saveTask != null && saveTask.getStatus() == ExtendedAsyncTask.Status.RUNNING) {
            GalleryImage runningTaskModel = saveTask.getModel();
            if (runningTaskModel != null && !TextUtils.isEmpty(runningTaskModel.url)
                    && runningTaskModel.url.equals(pic.url)) {
                LogUtils.log("is saving the same url pic");
                return;
            }
        }

        // A new task replaces the reference even while a task for another URL is still running, so
        // only the latest task is checked for duplicates next time.
        saveTask = new SaveImageTask(host.getSourceContext(), callback, pic);
        AsyncTaskRunner.getInstance().execute(saveTask);
    }

    @Override
    public GalleryImage getMedia() {
        return currentPic;
    }

    @Override
    public void setMedia(GalleryImage currentPic) {
        this.currentPic = currentPic;
    }
}
