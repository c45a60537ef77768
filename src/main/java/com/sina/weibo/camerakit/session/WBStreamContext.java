/*
 * Holds one video editor and one image editor for a context and runs timeline playback, image
 * playback on the given TextureView, or image compiling without a view. Each editor is created
 * lazily and reused. The image editor is rebuilt when a view is needed but the current one was
 * created for compiling. stop and release forward to whichever editors exist.
 */
package com.sina.weibo.camerakit.session;

import android.content.Context;
import android.view.TextureView;

import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.session.image.WBImageBuilder;
import com.sina.weibo.camerakit.session.image.WBImageEditor;
import com.sina.weibo.camerakit.session.image.WBImageEditorInterface;

/**
 * Image Src ->compile
 * and playback
 */
public class WBStreamContext {

    private final Context mContext;

    private TextureView mNewSurfaceView;
    private WBVideoEditor mVideoEditor;
    private WBImageEditor mImageEditor;
    /**
     * True only when mImageEditor was built with the TextureView, so a headless editor left by
     * compileImage is never used for playback.
     */
    private boolean mImageEditorHasView;

    public WBStreamContext(Context context) {
        this.mContext = context;
    }

    public WBStreamContext(Context context, TextureView textureView) {
        this.mContext = context;
        this.mNewSurfaceView = textureView;
    }

    public boolean playbackTimeline(EncoderConfigBuilder builder) {
        return playbackTimeline(builder, 0);
    }

    /**
     * Needs the TextureView constructor; the editor is created on first use, and any exception
     * from start is turned into a false return.
     */
    public boolean playbackTimeline(EncoderConfigBuilder builder, int index) {
        if (mNewSurfaceView == null) {
            throw new IllegalArgumentException("mSurfaceView is null");
        }
        if (mVideoEditor == null) {
            mVideoEditor = new WBVideoEditor(mContext, mNewSurfaceView);
        }
        try {
            mVideoEditor.start(builder, index);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void playbackImage(WBImageBuilder builder) {
        if (mNewSurfaceView == null) {
            throw new IllegalArgumentException("mSurfaceView is null");
        }
        if (mImageEditor == null || !mImageEditorHasView) {
            mImageEditor = new WBImageEditor(mContext, mNewSurfaceView);
            mImageEditorHasView = true;
        }
        // Clears any listener left by an earlier compileImage so playback does not report to it.
        mImageEditor.setListener(null);
        mImageEditor.start(builder);
    }

    public void compileImage(WBImageBuilder builder, WBImageEditorInterface.WBImageEditorListener listener) {
        // Any existing editor is reused, including one bound to the view; the headless flag is set
        // only when a new editor is built here.
        if (mImageEditor == null) {
            mImageEditor = new WBImageEditor(mContext);
            mImageEditorHasView = false;
        }
        mImageEditor.setListener(listener);
        mImageEditor.start(builder);
    }

    public void stop() {
        if (mVideoEditor != null) {
            mVideoEditor.stop();
        }
        if (mImageEditor != null) {
            // The no-argument stop always passes false to the image editor.
            mImageEditor.stop(false);
        }
    }

    public void stop(boolean sync) {
        if (mVideoEditor != null) {
            mVideoEditor.stop(sync);
        }

        if (mImageEditor != null) {
            mImageEditor.stop(sync);
        }
    }

    /**
     * The editors are not cleared here, so later calls reuse the released instances.
     */
    public void release() {
        if (mVideoEditor != null) {
            mVideoEditor.release();
        }

        if (mImageEditor != null) {
            mImageEditor.release();
        }
    }

    public WBVideoEditor getWBVideoEditor() {
        return mVideoEditor;
    }

    public WBImageEditor getWBImageEditor() {
        return mImageEditor;
    }
}
