/*
 * Draws an existing 2D texture through gpuFilter after rotating it with a model matrix, acting as
 * an input effect. Texture id and rotation change only through setTextureAndRotation. That method
 * queues the assignment on runOnDrawQueue, so it lands on the drawing side before a later process
 * call instead of partway through a frame.
 */
package com.sina.weibo.camerakit.effectfilter.input;

import android.opengl.Matrix;

import com.sina.weibo.camerakit.effect.WBGPUImageResult;
import com.sina.weibo.camerakit.effectTools.WBGPUImageMatrix;
import com.sina.weibo.camerakit.effectfilter.WBEffect;
import com.sina.weibo.camerakit.effectfilter.WBEffectFrame;
import com.sina.weibo.camerakit.effectfilter.WBGPUImageAssetsType;

/**
 * 输入为2D纹理ID，做旋转处理
 *
 */
public class RotatedTextureEffect extends WBEffect {

    private int textureId;
    private float[] modelMatrix = new float[4 * 4];
    private int rotation = 0;

    public RotatedTextureEffect() {
        super(WBGPUImageAssetsType.filterTypeMode.WBGPUImageEffectNone.getFilterId());
    }

    @Override
    protected void onInit() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void setTextureAndRotation(final int textureId, final int rotation) {
        // When runOnDrawQueue is null the update is dropped, so textureId stays at its default 0
        // and rotation stays at 0.
        if (runOnDrawQueue != null) {
            runOnDrawQueue.add(new Runnable() {
                @Override
                public void run() {
                    RotatedTextureEffect.this.textureId = textureId;
                    RotatedTextureEffect.this.rotation = rotation;
                }
            });
        }
    }

    @Override
    public EffectType getEffectType() {
        return EffectType.INPUT;
    }

    @Override
    public WBEffectFrame process(WBEffectFrame frame) {
        Matrix.setIdentityM(modelMatrix, 0);
        // The rotation is negated, so a value of 90 passed in becomes a -90 rotation of the model
        // matrix.
        WBGPUImageMatrix.getRotateModelMatrix(modelMatrix, 0, 0, -rotation);
        gpuFilter.setModelMatrix(modelMatrix);
        WBGPUImageResult result = gpuFilter.processTexture2DId(textureId, frame.getWidth(), frame.getHeight());
        return new WBEffectFrame(result);
    }
}
