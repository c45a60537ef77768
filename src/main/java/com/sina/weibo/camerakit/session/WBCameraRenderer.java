/*
 * Wraps camera preview rendering: the constructor builds a CameraGLRender that pulls samples from
 * the SampleProvider, starts its log, and hands it, together with a Surface over the given
 * SurfaceTexture, to a WBGLEnv that drives drawing. Every other method forwards to the renderer or
 * the environment behind a null check. destroyRender nulls only the environment, so requestRender
 * becomes a no-op afterwards, while effect, log, FPS and frame-saving calls still reach the
 * stopped renderer. isDestroyed reports whether destroyRender has run.
 */
package com.sina.weibo.camerakit.session;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.sina.weibo.camerakit.capture.FrameSize;
import com.sina.weibo.camerakit.capture.SampleProvider;
import com.sina.weibo.camerakit.effectfilter.WBEffect;
import com.sina.weibo.camerakit.effectfilter.WBEffectFrame;
import com.sina.weibo.camerakit.effectfilter.WBGLRenderer;
import com.sina.weibo.camerakit.effectfilter.InputSize;
import com.sina.weibo.camerakit.effectfilter.RenderCallback;
import com.sina.weibo.camerakit.effectfilter.util.FrameSaver;
import com.sina.weibo.camerakit.encoder.WBGLEnv;
import com.sina.weibo.camerakit.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WBCameraRenderer {
    private Context mContext;
    private WBGLRenderer mPreviewRender;
    private WBGLEnv mGLEnvironment;
    private boolean isDestroyed;

    public WBCameraRenderer(Context context, SurfaceTexture surfaceTexture,
                            SampleProvider previewSampleProvider, ArrayList<WBEffect> effectList,
                            RenderCallback onRenderCallback, CameraConfig cameraConfig) {
        mContext = context;
        // The renderer must exist before WBGLEnv is built, because the environment takes it as its
        // renderer.
        mPreviewRender = new CameraGLRender(mContext, onRenderCallback, previewSampleProvider);
        // Logging starts before the GL environment is created, so collection begins ahead of
        // environment setup.
        startPreviewLog();
        mGLEnvironment = new WBGLEnv(new Surface(surfaceTexture), mPreviewRender
        );
    }

    public void requestRender() {
        if (mGLEnvironment != null) {
            mGLEnvironment.requestRender();
        }
    }

    /**
     * The environment is destroyed and nulled first, the renderer is stopped next, and the flag is
     * set last. mPreviewRender keeps its reference, so the forwarding methods below still act on
     * it after this call.
     */
    public void destroyRender() {
        if (mGLEnvironment != null) {
            mGLEnvironment.destroy();
            mGLEnvironment = null;
        }
        if (mPreviewRender != null) {
            mPreviewRender.stopRender();
        }
        isDestroyed = true;
    }

    public void setInputSize(FrameSize previewSize) {
        if (mPreviewRender != null && previewSize != null) {
            InputSize inputSize = new InputSize();
            // Height is passed first and width second, so a 1280x720 preview size becomes
            // setSize(720, 1280).
            inputSize.setSize(previewSize.getHeight(), previewSize.getWidth());
            mPreviewRender.setInputSize(inputSize);
        }
    }

    /**
     * 保存原生帧数据
     */
    public void saveFrame(
            final String fileName, final int rotation,
            final SavePicCallBack savePicCallBack) {
        if (mPreviewRender != null) {
            // The FrameSaver is armed on the renderer, and the callback runs once a frame has been
            // written. The EXIF orientation is set whether or not the save succeeded, and then the
            // caller is told the result.
            FrameSaver frameSaver = new FrameSaver(fileName,
                    new FrameSaver.SaveCallback() {
                        @Override
                        public void saveFrame(boolean succcess) {
                            try {
                                ThreadUtils.setExifOrientation(fileName, rotation, false);
                                if (savePicCallBack != null) {
                                    savePicCallBack.onSavePicture(succcess);
                                }
                            } catch (Exception e) {
                                // Any exception from the EXIF step or from the caller's own
                                // callback is reported as false, so a callback that throws is
                                // invoked a second time.
                                if (savePicCallBack != null) {
                                    savePicCallBack.onSavePicture(false);
                                }
                            }
                        }
                    }, 720);
            mPreviewRender.setReadPixelUtils(frameSaver);
        }
    }

    /**
     * 增加滤镜效果
     */
    public void addEffect(WBEffect effect) {
        if (effect != null) {
            if (mPreviewRender != null) {
                mPreviewRender.addEffect(effect);
            }
        }
    }

    public void removeEffect(WBEffect effect) {
        if (effect != null) {
            if (mPreviewRender != null) {
                mPreviewRender.removeEffect(effect);
            }
        }
    }

    public void setEffect(List<WBEffect> effectList) {
        // A null list is ignored, but an empty list is passed on and replaces the current effects.
        if (effectList != null) {
            if (mPreviewRender != null) {
                mPreviewRender.setEffectList(effectList);
            }
        }
    }

    /**
     * 开始日志收集
     */
    public void startPreviewLog() {
        if (mPreviewRender != null) {
            mPreviewRender.startLog();
        }
    }

    /**
     * 保存并重新开始日志收集
     */
    public void saveAndResetPreviewLog() {
        if (mPreviewRender != null) {
            // Stopping closes the current log period, and restarting at once means collection
            // never pauses between periods.
            mPreviewRender.stopLog();
            mPreviewRender.startLog();
        }
    }

    public void onSurfaceChanged(int surfaceWidth, int surfaceHeight) {
        if (mPreviewRender != null) {
            mPreviewRender.onSurfaceChanged(surfaceWidth, surfaceHeight);
        }
    }

    /**
     * 收集上传日志
     */
    public HashMap<String, Object> getPreViewLog() {
        if (mPreviewRender != null) {
            return mPreviewRender.getLog();
        }
        return null;
    }

    public float getFps() {
        if (mPreviewRender != null) {
            return mPreviewRender.getFps();
        }
        return 0.0f;
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Camera GL渲染器
     */
    private class CameraGLRender extends WBGLRenderer {
        private SampleProvider mCameraSource;

        public CameraGLRender(Context context, RenderCallback onRenderCallback,
                              SampleProvider cameraSource) {
            super(context, onRenderCallback);
            mCameraSource = cameraSource;
        }

        @Override
        public WBEffectFrame getFrame() {
            // The base class builds the frame first, and the samples are attached afterwards so
            // they belong to this draw.
            WBEffectFrame frame = super.getFrame();
            if (mCameraSource != null) {
                frame.setKeyFrame(true);
                getModel().setSamples(mCameraSource.getSamples());
            }
            return frame;
        }
    }
}
