/*
 * Uploads a video attachment's cover image through a chunked uploader and writes the returned
 * picture id and short URL back onto the attachment's cover, where a later commit step reads them.
 * doOperation returns null both on success and when there is nothing to upload. When the upload
 * fails it returns a PublishResult wrapping a new SendException.
 */
package com.weibo.planetvideo.composer.send.operation;

import android.text.TextUtils;

import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.composer.send.model.PublishResult;
import com.weibo.planetvideo.composer.send.model.SendException;
import com.weibo.planetvideo.composer.send.upload.ChunkedFileUploader;
import com.weibo.planetvideo.composer.send.upload.UploadOutcome;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.system.PlanetApplication;

import java.util.concurrent.CountDownLatch;

public class CoverUploadOperation extends BaseOperation {

    private static final String CACHE_DIR = (PlanetApplication.getApp().getExternalCacheDir() != null
            ? PlanetApplication.getApp().getExternalCacheDir() : PlanetApplication.getApp().getCacheDir()).getPath() + "/upload_cache";

    private VideoAttachment attachment;

    private final CountDownLatch latch = new CountDownLatch(1);

    private StatisticsContext context;

    public CoverUploadOperation(StatisticsContext context, VideoAttachment attachment) {
        this.context = context;
        this.attachment = attachment;
    }

    @Override
    public final OperationType getOperationType() {
        return OperationType.OPERATION_EXTRA;
    }

    @Override
    public PublishResult doOperation() {
        // With no attachment or no original file path, the step is skipped and returns null, the
        // same value as a success.
        if (attachment == null || TextUtils.isEmpty(attachment.originalFilePath)) {
            return null;
        }

        PublishResult result = null;
        try {
            User user = AccountUtils.getActiveUser();
            if (attachment.hasCover()) {
                uploadCover(attachment, user);
            }
        } catch (SendException e) {
            LogUtils.log("SendLog.cover1", e.getErrorCode() + "," + e.getErrorMessage());
            result = new PublishResult(new SendException(e.getErrorMessage()), null);
        } catch (Throwable e) {
            LogUtils.log("SendLog.cover2", e.toString());
            result = new PublishResult(new SendException(e.getMessage()), null);
        }
        return result;
    }

    /**
     * 上传封面
     */
    private void uploadCover(VideoAttachment attachment, User user) throws SendException {
        ChunkedFileUploader uploader = new ChunkedFileUploader(context, attachment.cover.path, user);
        uploader.setFileType("pic");
        uploader.setOrigin(0);
        uploader.setPrintMark(1);
        UploadOutcome outcome = uploader.upload();
        // A missing outcome or an empty fid counts as a failure; the short URL is copied only
        // together with a non-empty fid.
        if (outcome != null && !TextUtils.isEmpty(outcome.getFid())) {
            attachment.cover.pid = outcome.getFid();
            attachment.cover.url = outcome.getShortUrl();
        } else {
            throw new SendException("uploadCover返回pid失败");
        }
    }
}
