/*
 * Exposes a SurfaceTexture backed by an OES texture so a camera or other producer can feed frames
 * in. On each process call it latches the newest frame, converts it to a 2D texture with
 * WBGPUImageTextureOESTo2D and draws it through gpuFilter with optional rotation. Producer and
 * renderer meet through frameReady: onFrameAvailable opens it, and process waits on it for up to
 * waitTimeout milliseconds before updating the texture, unless an external listener is set. onInit
 * must run before getSurfaceTexture returns a usable object, and release frees the SurfaceTexture,
 * the converter and the OES texture. FrameTimer measures how long each process call takes.
 */
package com.sina.weibo.camerakit.effectfilter.input;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.SurfaceTexture.OnFrameAvailableListener;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.ConditionVariable;

import com.sina.weibo.camerakit.effect.WBGPUImageResult;
import com.sina.weibo.camerakit.effect.WBGPUImageTextureOESTo2D;
import com.sina.weibo.camerakit.effectTools.BitmapToTextureId;
import com.sina.weibo.camerakit.effectTools.WBCameraFilterStatisticModel;
import com.sina.weibo.camerakit.effectTools.WBGPUImageMatrix;
import com.sina.weibo.camerakit.effectfilter.WBEffect;
import com.sina.weibo.camerakit.effectfilter.WBEffectFrame;
import com.sina.weibo.camerakit.effectfilter.WBGPUImageAssetsType;
import com.sina.weibo.camerakit.effectfilter.util.GlUtil;
import com.sina.weibo.camerakit.effectfilter.statistics.FrameTimer;
import com.sina.weibo.camerakit.utils.ThreadUtils;

/**
 * 输入为SurfaceTexture，且由该变换容器向外提供SurfaceTexture供摄像头等提供数据输入
 *
 */
@SuppressWarnings("unused")
public class SurfaceTextureEffect extends WBEffect implements SurfaceTexture.OnFrameAvailableListener {

    private SurfaceTexture surfaceTexture;
    private WBGPUImageTextureOESTo2D oesConverter;
    private int textureId = -1;
    private float[] transformMatrix = new float[4 * 4];

    /**
     * Milliseconds process waits for a new frame; if none arrives within 1000 ms it still draws,
     * but marks the output frame invisible.
     */
    private int waitTimeout = 1000;
    private boolean retainFrame;
    private boolean released = false; // 是否已释放
    private FrameTimer frameTimer = new FrameTimer();
    private boolean useCallbackThread = false;
    private OnFrameAvailableListener listener = null;
    /**
     * Opened by onFrameAvailable, pause or notifyFrame, and closed again by process after each
     * wait so the next call waits for a fresh signal.
     */
    private ConditionVariable frameReady = new ConditionVariable();
    private int frameCount;
    private long lastFrameMillis;

    private int rotation;
    /**
     * Rotation last written into gpuFilter's model matrix, used to detect the switch back to 0.
     */
    private int appliedRotation;
    private Bitmap pendingBitmap;
    private boolean paused;

    public SurfaceTextureEffect(boolean useCallbackThread) {
        super(WBGPUImageAssetsType.filterTypeMode.WBGPUImageEffectNone.getFilterId());
        this.useCallbackThread = useCallbackThread;
    }

    public SurfaceTextureEffect() {
        this(false);
    }

    @Override
    protected void onInit() {
        frameTimer.reset();
        oesConverter = new WBGPUImageTextureOESTo2D();
        textureId = GlUtil.createOesTextureId();
        surfaceTexture = new SurfaceTexture(textureId);
        // The setOnFrameAvailableListener overload taking a Handler exists only from API 21, so on
        // older releases, or without useCallbackThread, the callback goes to the default looper.
        if (useCallbackThread && Build.VERSION.SDK_INT >= 21) {
            surfaceTexture.setOnFrameAvailableListener(this, ThreadUtils.getWorkerHandler());
        } else {
            surfaceTexture.setOnFrameAvailableListener(this);
        }
        released = false;
        Matrix.setIdentityM(transformMatrix, 0);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public EffectType getEffectType() {
        return EffectType.INPUT;
    }

    @Override
    public synchronized WBEffectFrame process(WBEffectFrame frame) {
        frameTimer.startFrame(0, 0);

        int inputTextureId;
        boolean isVisible = true;
        // A pending bitmap takes the place of the camera frame, so that call does no wait and no
        // updateTexImage.
        if (pendingBitmap != null) {
            inputTextureId = BitmapToTextureId.getInstence().getTextureId(pendingBitmap);
        } else {
            if (listener == null) {
                // block returns false on timeout, so a missing frame turns into an invisible
                // output frame rather than an error.
                isVisible = frameReady.block(waitTimeout);
                frameReady.close();
            }
            // updateTexImage must come before getTransformMatrix, since the matrix belongs to the
            // frame just latched.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
            inputTextureId = oesConverter.setInputTextureOESId(frame.getWidth(),frame.getHeight(),textureId,transformMatrix,0);
        }
        // transformMatrix is reused as the model matrix after the OES conversion has consumed it.
        // When rotation is 0 and no rotation was applied before, gpuFilter keeps whatever model
        // matrix it already had.
        if (rotation != 0 || appliedRotation != 0) {
            Matrix.setIdentityM(transformMatrix, 0);
            WBGPUImageMatrix.getRotateModelMatrix(transformMatrix, 0, 0, -rotation);
            gpuFilter.setModelMatrix(transformMatrix);
            // With rotation going from 90 to 0, the first 0 frame still enters this branch because
            // appliedRotation is 90: it writes an identity matrix and stores 0, and later 0 frames
            // skip the branch.
            appliedRotation = rotation;
        }
        WBGPUImageResult result = gpuFilter.processTexture2DId(inputTextureId, frame.getWidth(), frame.getHeight());
        WBEffectFrame outputFrame = new WBEffectFrame(result);
        outputFrame.setVisible(isVisible);
        outputFrame.setTimestamp(lastFrameMillis);
        outputFrame.setFrameIndex(frameCount);
        frameTimer.finishFrame();
        // retainFrame is false unless a caller has set it, so output is normally flipped here.
        if (!retainFrame) {
            outputFrame.flip();
        }

        // A bitmap frame is flipped here on top of any flip above, then recycled and cleared so
        // the next call goes back to the camera path.
        if (pendingBitmap != null) {
            outputFrame.flip();
            pendingBitmap.recycle();
            pendingBitmap = null;
        }

        return outputFrame;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        // Opening frameReady releases a process call blocked in its wait at once, instead of after
        // the full timeout.
        paused = true;
        if (frameReady != null) {
            frameReady.open();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames that arrive while paused are neither signalled nor counted.
        if (paused) {
            return;
        }
        lastFrameMillis = System.currentTimeMillis();
        if (listener == null) {
            frameReady.open();
        } else {
            // With an external listener set, the signal goes to that listener with a null argument
            // and process skips its wait.
            listener.onFrameAvailable(null);
        }
        frameCount++;
    }

    @Override
    public void release() {
        frameCount = 0;
        lastFrameMillis = 0;
        released = true;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (oesConverter != null) {
            oesConverter.releaseTextureOESClass();
        }
        // Guarded on a positive id because textureId starts at -1 until onInit creates the OES
        // texture.
        if (textureId > 0) {
            int[] textures = {textureId};
            GLES20.glDeleteTextures(1, textures, 0);
        }
        super.release();
    }

    @Override
    public WBCameraFilterStatisticModel getStatistics() {
        return frameTimer;
    }

    /**
     * Lets a caller wake a waiting process call without a new camera frame.
     */
    public void notifyFrame() {
        frameReady.open();
    }

    @Override
    public String getIdString() {
        return "texture_source";
    }
}
