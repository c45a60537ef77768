/*
 * Base class for a GPU image effect that is known by a numeric id. init resets the per-frame
 * timer, keeps only a weak reference to the context, builds a WBGPUImageFilter from the asset
 * folder for the id, and only then calls the subclass's onInit. Subclasses transform frames in
 * process, and release detaches and frees the filter.
 */
package com.sina.weibo.camerakit.effectfilter;

import android.content.Context;

import com.sina.weibo.camerakit.effect.WBGPUImageFilter;
import com.sina.weibo.camerakit.effectTools.WBCameraFilterStatisticModel;
import com.sina.weibo.camerakit.effectfilter.statistics.FrameTimer;

import java.lang.ref.WeakReference;
import java.util.Queue;

public abstract class WBEffect {

    protected WBGPUImageFilter gpuFilter;

    /**
     * Held weakly, so the effect does not keep the context from being collected.
     */
    protected WeakReference<Context> contextRef;

    protected EffectType effectType = EffectType.NORMAL;

    /**
     * Supplied from outside; tasks put in it are meant to run on the GL thread, as
     * WBGLBaseRenderer drains its own queue before each frame.
     */
    protected Queue<Runnable> runOnDrawQueue;

    protected int effectId;

    protected FrameTimer statistics = new FrameTimer();

    public WBEffect(int effectId) {
        this.effectId = effectId;
    }

    public void init(Context context) {
        this.statistics.reset();
        contextRef = new WeakReference<>(context);
        // The filter shares the statistics timer, so its timings are what getStatistics reports.
        this.gpuFilter = new WBGPUImageFilter(statistics);
        // An effectId of 12 loads from "imagefilter/12".
        gpuFilter.createFilterParseAssetsItem("imagefilter/" + effectId, context.getApplicationContext());
        onInit();
    }

    protected abstract void onInit();

    public abstract WBEffectFrame process(WBEffectFrame frameBuffer);

    public void setRunOnDrawQueue(Queue<Runnable> runOnDrawQueue) {
        this.runOnDrawQueue = runOnDrawQueue;
    }

    protected void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public void release() {
        // The filter is set to null, so a second release does nothing.
        if (gpuFilter != null) {
            gpuFilter.removeAlltargets();
            gpuFilter.releaseFilter();
            gpuFilter = null;
        }
    }

    /**
     * Returns the FrameTimer; WBGLRenderModel casts it back to read the sense timestamp.
     */
    public WBCameraFilterStatisticModel getStatistics() {
        return statistics;
    }

    public enum EffectType {
        INPUT,
        SENSEAR,
        NORMAL,
        DUET,
        STICKER
    }

    public String getIdString() {
        return String.valueOf(effectId);
    }
}
