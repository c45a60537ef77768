/*
 * Uploads the attachment's original video through an upload session and stores the returned media
 * id on the attachment for the later commit step. uploadVideo works out the MIME type, builds
 * media metadata and upload parameters, including album ids and contribution data, and saves a
 * resume tag keyed by user and path. It then runs the session while an UploadSpeedMonitor sized by
 * the file length tracks it. Session progress and monitor speed updates reach an optional
 * UploadProgressListener through two static callback classes. doOperation returns null on success
 * or skip and a PublishResult with a SendException on failure.
 */
package com.weibo.planetvideo.composer.send.operation;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.UploadResult;
import com.sina.weibo.uploadkit.upload.UploadSession;
import com.sina.weibo.uploadkit.upload.core.UploadPipeline;
import com.weibo.planetvideo.composer.model.ComposerAlbumInfo;
import com.weibo.planetvideo.composer.send.c.ResumeTagStore;
import com.weibo.planetvideo.composer.send.c.UploadParamsFactory;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.composer.send.model.PublishResult;
import com.weibo.planetvideo.composer.send.model.SendException;
import com.weibo.planetvideo.composer.send.upload.UploadKitManager;
import com.weibo.planetvideo.composer.send.upload.UploadProgressListener;
import com.weibo.planetvideo.composer.send.upload.UploadSpeedMonitor;
import com.weibo.planetvideo.composer.send.upload.model.MediaFile;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.log.ActionLog;
import com.weibo.planetvideo.framework.log.LogSender;
import com.weibo.planetvideo.framework.utils.AnalyticsLogger;
import com.weibo.planetvideo.framework.utils.FileUtils2;
import com.weibo.planetvideo.framework.utils.JsonUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.system.PlanetApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class VideoUploadOperation extends BaseOperation {

    private static final String CACHE_DIR = (PlanetApplication.getApp().getExternalCacheDir() != null
            ? PlanetApplication.getApp().getExternalCacheDir() : PlanetApplication.getApp().getCacheDir()).getPath() + "/upload_cache";
    private VideoAttachment attachment;
    private final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Set in uploadVideo and read by reportUploadLog to fetch the log of the latest upload.
     */
    private UploadSession session;
    private UploadProgressListener progressListener;
    private StatisticsContext context;
    /**
     * Null until an upload starts, which updateProgress checks before feeding it.
     */
    private UploadSpeedMonitor speedTracker;

    public VideoUploadOperation(StatisticsContext context, VideoAttachment attachment) {
        this.context = context;
        this.attachment = attachment;
    }

    @Override
    public final OperationType getOperationType() {
        return OperationType.OPERATION_EXTRA;
    }

    @Override
    public PublishResult doOperation() {
        if (attachment == null) {
            return null;
        }

        if (TextUtils.isEmpty(attachment.originalFilePath)) {
            return null;
        }

        PublishResult result = null;
        try {
            User user = AccountUtils.getActiveUser();
            // A null or empty media id leaves attachment.mediaId unchanged and still yields a null
            // result.
            String mediaId = uploadVideo(attachment, user);
            if (!TextUtils.isEmpty(mediaId)) {
                attachment.mediaId = mediaId;
            }
        } catch (Throwable e) {
            result = new PublishResult(new SendException(e.getMessage()), null);
        }
        return result;
    }

    /**
     * Must be set before execute to receive progress; without it, progress and speed are only
     * logged.
     */
    public void setProgressListener(UploadProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Creates the upload cache directory and any missing parents, so the upload parameters can use
     * it as a working directory.
     */
    private void ensureCacheDir() {
        if (!FileUtils2.exists(CACHE_DIR)) {
            File dir = new File(CACHE_DIR);
            dir.mkdirs();
        }
    }

    private String uploadVideo(VideoAttachment attachment, User user) {
        ensureCacheDir();

        // With no MIME type on the attachment, it is read from the file's metadata. The retriever
        // is released even if reading fails, and errors from release are ignored.
        String fileMimeType = attachment.mimeType;
        if (TextUtils.isEmpty(fileMimeType)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(attachment.originalFilePath);
                fileMimeType = retriever.extractMetadata(12);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        MediaFile mediaFile = new MediaFile(fileMimeType, attachment.originalFilePath);
        mediaFile.meta = UploadParamsFactory.getMediaMeta(mediaFile);
        // An invalid path or unreadable metadata shows a toast and returns null. That leaves
        // attachment.mediaId unchanged and gives a null result.
        if (mediaFile.path == null) {
            Toast.makeText(BaseApp.getApp(), "File is not valid", Toast.LENGTH_SHORT).show();
            return null;
        }

        if (mediaFile.meta == null) {
            Toast.makeText(BaseApp.getApp(), "Can't read file meta", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Album ids are collected in list order and serialized with JsonUtils; with no albums the
        // list is empty.
        List<String> albums = new ArrayList<>();
        if (attachment.albums != null && attachment.albums.size() > 0) {
            for (ComposerAlbumInfo albumInfo : attachment.albums) {
                albums.add(albumInfo.getId());
            }
        }
        String albumStr = JsonUtils.toJson(albums);
        String satelliteInfo = attachment.getContributeInfo();
        UploadParam param = UploadParamsFactory.buildUploadParam(mediaFile, user, CACHE_DIR, albumStr, satelliteInfo);
        // The resume tag is stored under an MD5 of the uid joined with the file path, so the same
        // user and file map to the same key.
        ResumeTagStore.putResumeTag(com.weibo.planetvideo.framework.utils.Md5Utils.md5OfString(user.getUid() + mediaFile.path), param.resumeTag());
        session = UploadKitManager.newSession(param);
        UploadResult uploadResult = null;

        try {
            File tmpFile = new File(mediaFile.path);
            // The monitor is created from the file's byte length and started before execute, so it
            // sees progress from the first callback.
            speedTracker = new UploadSpeedMonitor(tmpFile.length());
            UploadSpeedMonitor.SpeedMonitorListener speedMonitorListener = new SpeedReporter(speedTracker, VideoUploadOperation.this);
            speedTracker.setListener(speedMonitorListener);
            speedTracker.start();
            // The session reports progress through UploadProgressCallback. The upload log is
            // reported after a normal finish as well as in each failure branch.
            uploadResult = session.execute(new UploadProgressCallback(VideoUploadOperation.this));
            reportUploadLog();
        } catch (UploadPipeline.PipelineException e) {
            e.printStackTrace();
            LogUtils.log("SendLog.video1", e.toString());
            speedTracker.cancel();
            reportUploadLog();
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtils.log("SendLog.video2", e.toString());
            speedTracker.cancel();
            reportUploadLog();
            // Restores the thread's interrupt flag before wrapping, so callers further up can
            // still see the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
        // Caught pipeline and interrupt exceptions are rethrown, so only a null session result gives null.
        return uploadResult == null ? null : uploadResult.mediaId();
    }

    /**
     * Parses the session's upload log as JSON, records it with the analytics logger and sends it
     * as an action log. Any failure here, including invalid JSON, is printed and does not change
     * the upload result.
     */
    private void reportUploadLog() {
        try {
            String uploadLogData = session.uploadLog();
            JSONObject uploadLogs = new JSONObject(uploadLogData);
            AnalyticsLogger.record("videoUpload", uploadLogs.toString(), "video_upload_log");
            ActionLog log = new ActionLog(uploadLogs);
            log.setAction("video_upstream_planet");
            LogSender.send(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateProgress(float progress) {
        // 配合进度条比例，进度条为整个发送流程，视频上传占95%，所以转换一下
        if (progressListener != null) {
            // For example, session progress 50 becomes 0.05 + 0.95 × 0.5 = 0.525, and progress 100
            // becomes 1.0.
            float ratio = 0.05f + 0.95f * (progress / 100.0f);
            LogUtils.log("uploadSpeed", "progress:" + progress + ",ratio:" + ratio);
            progressListener.onProgress(ratio);
        }

        if (speedTracker != null) {
            // At 100 or above the monitor is cancelled, so speed updates stop; otherwise it is
            // given the current progress.
            if (progress >= 100) {
                speedTracker.cancel();
            } else {
                speedTracker.setProgress(progress);
            }
        }
    }

    private void reportSpeed(float speed, long remainTime) {
        LogUtils.log("uploadSpeed", "speed:" + speed + ",remainTime:" + remainTime);

        if (progressListener != null) {
            progressListener.onProgressSpeed(speed, remainTime);
        }
    }

    /**
     * Relays the session's progress callbacks to the operation's updateProgress.
     */
    private static class UploadProgressCallback implements UploadSession.ProgressCallback {
        WeakReference<VideoUploadOperation> operationWeakReference;
        VideoUploadOperation operation;

        public UploadProgressCallback(VideoUploadOperation op) {
            operationWeakReference = new WeakReference<>(op);
            operation = operationWeakReference.get();
        }

        @Override
        public void onProgress(UploadParam param, float progress) {
            if (operation != null) {
                operation.updateProgress(progress);
            }
        }
    }

    /**
     * Turns monitor update ticks into speed and remaining-time reports for the operation.
     */
    private static class SpeedReporter implements UploadSpeedMonitor.SpeedMonitorListener {
        WeakReference<VideoUploadOperation> operationWeakReference;
        VideoUploadOperation operation;
        UploadSpeedMonitor tracker;

        public SpeedReporter(UploadSpeedMonitor speedTracker, VideoUploadOperation operation) {
            operationWeakReference = new WeakReference<>(operation);
            this.operation = operationWeakReference.get();
            this.tracker = speedTracker;
        }

        @Override
        public void onUpdate() {
            if (operation != null) {
                float speed = tracker.getSpeedDelta();
                // A non-positive delta speed falls back to the monitor's current speed, and the
                // chosen value is multiplied by 1000 before reporting.
                if (speed <= 0) {
                    speed = tracker.getCurrentSpeed();
                }
                speed *= 1000;
                long remainTime = tracker.getRemainingMillis();
                operation.reportSpeed(speed, remainTime);
            }
        }
    }
}
