/*
 * Renders a chain of GL effects: each draw asks the source effect for a frame sized to the input
 * or surface, passes it through the sorted effect list and draws the result into the viewport in
 * Fit_XY or Center_Crop mode. Surface callbacks drive the lifecycle: onSurfaceCreated builds the
 * source and effects from the RenderCallback, and onSurfaceDestroy releases them. Changes to the
 * effect list are queued as tasks on mRunOnDraw rather than applied at once. A timing model
 * collects per-frame statistics between startLog and stopLog.
 */
package com.sina.weibo.camerakit.effectfilter;

import android.content.Context;
import android.opengl.GLES20;

import com.sina.weibo.camerakit.effect.WBGPUImageShowView;
import com.sina.weibo.camerakit.effectTools.WBCameraFilterStatisticModel;
import com.sina.weibo.camerakit.effectfilter.util.FrameSaver;
import com.sina.weibo.camerakit.effectfilter.input.SurfaceTextureEffect;
import com.sina.weibo.camerakit.effectfilter.statistics.FrameTimer;
import com.sina.weibo.camerakit.utils.ThreadUtils;
import com.sina.weibo.camerakit.utils.FpsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

public class WBGLRenderer extends WBGLBaseRenderer {

    private static final String TAG = "WBGLRender";
    protected WBEffect mEffectSource;

    private FrameSaver mReadPixelUtils;

    private List<WBEffect> mEffectList = Collections.synchronizedList(new ArrayList<WBEffect>());
    private int mRotation = 0;
    /**
     * True until initSource runs and again after releaseAllEffect; while true, drawing stops and
     * the effect setters ignore calls.
     */
    private boolean mAlreadyRelease = true;
    private Context mContext;
    private final WBGLRenderModel mModel = new WBGLRenderModel();
    private RenderCallback callBack;
    private WBGPUImageShowView mFrameBufferTo2D;
    /**
     * Optional input size: a nonzero width and height override the surface size for source frames,
     * and its output size drives Center_Crop drawing.
     */
    private InputSize mFrameSize;
    private Render_Mode mMode = Render_Mode.Fit_XY;

    private float mFps;
    private FpsUtils mFpsUtils;
    public enum Render_Mode {
        Fit_XY, Center_Crop
    }

    public WBGLRenderer(Context context, RenderCallback callback) {
        mContext = context;
        this.callBack = callback;
    }

    public void setInputSize(InputSize size) {
        mFrameSize = size;
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        mFpsUtils = new FpsUtils();
        // Building the source and effects is timed and the duration stored in the model.
        long startTime = System.currentTimeMillis();
        initSource();
        mModel.setRenderInitSourceTime(System.currentTimeMillis() - startTime);
    }

    @Override
    public void onSurfaceDestroy() {
        releaseAllEffect();
    }


    private void initSource() {
        // Cleared first because sortEffect, reached through initEffects, returns early while this
        // flag is set.
        mAlreadyRelease = false;
        mFrameBufferTo2D = new WBGPUImageShowView();
        if (callBack != null) {
            mEffectSource = callBack.onRenderCreate();
            initEffects(callBack.getEffects());
        }
        if (mEffectSource != null) {
            // Gives the source the same task queue that the renderer's setters post to.
            mEffectSource.setRunOnDrawQueue(mRunOnDraw);
          }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onDrawFrame() {
        // Nothing is drawn until onSurfaceChanged has set a size other than -1, or while released.
        if (mWidth != -1 && mHeight != -1) {
            if (!mAlreadyRelease && mEffectSource != null) {
                WBEffectFrame frame = getFrame();
                processFrame(frame);
            }
        }
    }

    @Override
    public void onFinishSwap() {
        if (callBack != null) {
            callBack.onFinishSwap();
        }
    }

    public WBEffectFrame getFrame() {
        int w = mWidth;
        int h = mHeight;
        // Example: a 1080x1920 surface with a 720x1280 input asks the source for 720x1280; an
        // input size with a zero side is ignored.
        if (mFrameSize != null && mFrameSize.getWidth() != 0
                && mFrameSize.getHeight() != 0) {
            w = mFrameSize.getWidth();
            h = mFrameSize.getHeight();
        }
        // Takes the adjusted size when scaleToMaxTexture returns one; null keeps w and h.
        int[] ints = ThreadUtils.scaleToMaxTexture(w, h);
        if (ints != null) {
            w = ints[0];
            h = ints[1];
        }
        long beginGetFrameTime = System.currentTimeMillis();
        WBEffectFrame eff = mEffectSource.process(new WBEffectFrame(0, w, h));
        mModel.recordGetFrameDuration(System.currentTimeMillis() - beginGetFrameTime);
        return eff;
    }


    /**
     * Runs each effect in list order on the previous valid output, then draws the frame and hands
     * it to the callback; timing marks are recorded only for visible frames.
     */
    public void processFrame(WBEffectFrame frame) {

        if (frame.isVisible()) {
            mModel.markRenderStart();
        }
        // currentFrame: output of the last effect with a valid texture;
        // lastFrame: output of the last non-NORMAL effect with a valid texture
        WBEffectFrame currentFrame = frame;
        WBEffectFrame lastFrame = frame;
        for (WBEffect eff : mEffectList) {
            WBEffectFrame result = eff.process(currentFrame).inheritFrom(currentFrame);
            // A result with a non-positive texture id is dropped, so the next effect gets the same
            // input this one did.
            if (result.getTextureId() <= 0) {
                continue;
            }
            currentFrame = result;
            if (eff.getEffectType() != WBEffect.EffectType.NORMAL) {
                lastFrame = result;
            }
        }

        if (frame.isVisible()) {
            mModel.markDisplayStart();
        }

        // While a FrameSaver is set, the last non-NORMAL output is drawn, leaving out NORMAL
        // effects that ran after it; otherwise the full chain's output is shown.
        if (mReadPixelUtils != null) {
            draw(lastFrame);
        } else {
            draw(currentFrame);
        }

        if (frame.isVisible()) {
            mModel.onFrameRendered(mEffectList, mEffectSource, frame);
        }

        if (callBack != null) {
            // The callback always gets lastFrame, even when currentFrame was drawn.
            callBack.onRequestRender(lastFrame);
        }

        if (mFpsUtils != null) {
            mFps = mFpsUtils.tickFps();
        }

    }

    public float getFps() {
        return mFps;
    }

    public void setRotation(int degree) {
        mRotation = degree;
    }

    private void draw(WBEffectFrame frame) {

        int w = frame.getWidth();
        int h = frame.getHeight();

        int realWidth = 0;
        int realHeight = 0;
        // Fit_X keeps the aspect ratio and fits the whole frame inside the surface; any other
        // scale mode fills the surface and overflows one side. Example: a 720x720 frame on
        // 1080x1920 gives 1080x1080 under Fit_X and 1920x1920 otherwise.
        if (frame.getScaleMode() == WBEffectFrame.SCALE_Mode.Fit_X) {
            if (!(h / (float) w >= mHeight / (float) mWidth)) {
                realWidth = mWidth;
                realHeight = (int) (mWidth * h / (float) w);
            } else {
                realHeight = mHeight;
                realWidth = (int) (mHeight * w / (float) h);
            }
        } else {
            if (!(h / (float) w <= mHeight / (float) mWidth)) {
                realWidth = mWidth;
                realHeight = (int) (mWidth * h / (float) w);
            } else {
                realHeight = mHeight;
                realWidth = (int) (mHeight * w / (float) h);
            }
        }
        // The shifts center the fitted area: 1080x1080 gives shiftY -420, so the viewport starts
        // at y 420; 1920x1920 gives shiftX 420, cropping 420 px off each side.
        int shiftX = (realWidth - mWidth) / 2;
        int shiftY = (realHeight - mHeight) / 2;

        GLES20.glViewport(-shiftX, -shiftY, realWidth, realHeight);

        if (mFrameBufferTo2D != null) {
            if (mMode == Render_Mode.Fit_XY) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                mFrameBufferTo2D.showView(frame.getTextureId(), 0, mRotation, realWidth, realHeight, -1);
            } else if (mMode == Render_Mode.Center_Crop) {
                // Center_Crop takes its output size from the first fitted size when none is set,
                // then keeps it for later frames.
                if (mFrameSize == null || mFrameSize.getOutputWidth() == 0 || mFrameSize.getOutputHeight() == 0) {
                    if (mFrameSize == null) {
                        mFrameSize = new InputSize();
                    }
                    mFrameSize.setOutputSize(realWidth, realHeight);
                }
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                // Uses the stored output size and the surface aspect ratio rather than this
                // frame's fitted size.
                mFrameBufferTo2D.videoShowView(frame.getTextureId(), mFrameSize.getOutputWidth(),
                        mFrameSize.getOutputHeight(), ((float)mWidth)/mHeight);
            }
        }

        // Only a flipped frame is saved; the saver is then dropped, so each setReadPixelUtils call
        // captures at most one frame.
        if (mReadPixelUtils != null && frame.isFlipped()) {
            mReadPixelUtils.renderFrame(frame.getTextureId(), realWidth, realHeight);
            mReadPixelUtils = null;
        }
    }

    public void setReadPixelUtils(FrameSaver readPixelUtils) {
        mReadPixelUtils = readPixelUtils;
    }

    public void setEffectList(final List<WBEffect>  effectList) {
        // Ignored before the surface is created or after release; otherwise the queued task
        // releases every current effect before initializing the new list.
        if (mAlreadyRelease) {
            return;
        }
        mRunOnDraw.add(new Runnable() {
            @Override
            public void run() {
                releaseEffect();
                initEffects(effectList);
            }
        });

    }

    public void addEffect(final WBEffect effect) {
        if (mAlreadyRelease) {
            return;
        }
        // A duplicate is neither added nor re-initialized, but the list is re-sorted either way.
        mRunOnDraw.add(new Runnable() {
            @Override
            public void run() {
                if (!mEffectList.contains(effect)) {
                    mEffectList.add(effect);
                    effect.init(mContext);
                }
                sortEffect();
            }
        });
    }

    /**
     * Orders effects by their type's ordinal, so EffectType's declaration order sets the chain
     * order; Collections.sort is stable, so effects of equal type keep their insertion order.
     */
    private void sortEffect() {
        if(mAlreadyRelease){
            return;
        }
        if (mEffectList == null || mEffectList.size() == 0) {
            return;
        }

        Collections.sort(mEffectList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEffects((WBEffect)o1,(WBEffect)o2);
            }

            public int compareEffects(WBEffect effect1, WBEffect effect2) {
                return effect1.effectType.ordinal() - effect2.effectType.ordinal();
            }
        });
    }

    public void removeEffect(final WBEffect effect) {
        if (mAlreadyRelease) {
            return;
        }
        // The queued task releases and removes the effect; an effect not in the list is ignored.
        mRunOnDraw.add(new Runnable() {
            @Override
            public void run() {
                if (mEffectList.contains(effect)) {
                    effect.release();
                    mEffectList.remove(effect);
                }
            }
        });
    }

    public void reload(RenderCallback callback) {
        this.callBack = callback;
    }
    public HashMap<String, Object> getLog() {
        return mModel.getResult();
    }

    /**
     * Resets the model and every FrameTimer statistic on the effects and the source; the
     * synchronized list is locked while iterated, as such lists require.
     */
    public void startLog() {
        mModel.reset();
        if (mEffectList != null) {
            synchronized (mEffectList) {
                for (WBEffect effect : mEffectList) {
                    WBCameraFilterStatisticModel effectStatisticItem = effect.getStatistics();
                    if (effectStatisticItem instanceof FrameTimer) {
                        ((FrameTimer) effectStatisticItem).reset();
                    }
                }
            }
        }
        if (mEffectSource != null) {
            WBCameraFilterStatisticModel sourceStatistics = mEffectSource.getStatistics();
            if (sourceStatistics instanceof FrameTimer) {
                ((FrameTimer) sourceStatistics).reset();
            }
        }
    }

    //reset effectFilter and source
    public void reset() {
        // Unlike the effect setters, this is queued even after release; initSource then rebuilds
        // from the current callback, which reload may have replaced.
        mRunOnDraw.add(new Runnable() {
            @Override
            public void run() {
                releaseAllEffect();
                initSource();
            }
        });
    }

    public void stopLog() {
        mModel.computeSummary();
    }

    /**
     * Appends without clearing and without checking for duplicates, unlike addEffect;
     * setEffectList calls releaseEffect first to start fresh.
     */
    private void initEffects(List<WBEffect>  effectList) {
        if (effectList == null || effectList.size() == 0) {
            return;
        }
        for (WBEffect effect : effectList) {
            mEffectList.add(effect);
            effect.init(mContext);
        }
        sortEffect();

    }

    private void releaseEffect() {
        for (WBEffect effect : mEffectList) {
            effect.release();
        }
        mEffectList.clear();
    }

    private void releaseAllEffect() {
        // The flag makes this run once per initSource: it releases the source, every effect and
        // the show view, and stops onDrawFrame from drawing.
        if (!mAlreadyRelease) {
            mAlreadyRelease = true;
            if (mEffectSource != null) {
                mEffectSource.release();
                mEffectSource = null;
            }
            releaseEffect();

            if (mFrameBufferTo2D != null) {
                mFrameBufferTo2D.releaseShowView();
                mFrameBufferTo2D = null;
            }
        }
    }


    public void stopRender() {
        // Does nothing for any source that is not a SurfaceTextureEffect.
        if (mEffectSource != null) {
            if (mEffectSource instanceof SurfaceTextureEffect) {
                ((SurfaceTextureEffect) mEffectSource).notifyFrame();
            }
        }
    }



    public WBGLRenderModel getModel() {
        return mModel;
    }

    public void setRenderMode(Render_Mode mode){
        this.mMode = mode;
    }

}
