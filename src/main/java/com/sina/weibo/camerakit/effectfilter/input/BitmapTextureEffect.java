/*
 * Uploads a fixed bitmap to a 2D texture on every processed frame and draws it, rotated, through
 * the effect's gpuFilter as an input source. process first tries a size-limited copy from
 * ThreadUtils.cropToMaxTexture and falls back to the original bitmap if that copy is null or
 * recycled. It then deletes the texture from the previous call when the upload yields a different
 * id. A rotation set through setRotation takes effect on the next process call.
 */
package com.sina.weibo.camerakit.effectfilter.input;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.sina.weibo.camerakit.effect.WBGPUImageResult;
import com.sina.weibo.camerakit.effectTools.BitmapToTextureId;
import com.sina.weibo.camerakit.effectTools.WBGPUImageMatrix;
import com.sina.weibo.camerakit.effectfilter.WBEffect;
import com.sina.weibo.camerakit.effectfilter.WBEffectFrame;
import com.sina.weibo.camerakit.effectfilter.WBGPUImageAssetsType;
import com.sina.weibo.camerakit.utils.ThreadUtils;

/**
 * 输入为BITMAP类型
 */
public class BitmapTextureEffect extends WBEffect {

    private Bitmap bitmap;
    /**
     * Holds the id from the last upload; it starts at 0 and is compared with the next upload's id
     * so the older texture can be deleted.
     */
    private int textureId;

    private float[] modelMatrix = new float[4 * 4];
    private int rotation = 0;

    public BitmapTextureEffect(Bitmap bitmap) {
        super(WBGPUImageAssetsType.filterTypeMode.WBGPUImageEffectNone.getFilterId());
        this.bitmap = bitmap;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    protected void onInit() {
        setEffectType(EffectType.INPUT);
    }

    @Override
    public EffectType getEffectType() {
        return EffectType.INPUT;
    }

    @Override
    public WBEffectFrame process(WBEffectFrame frame) {
        Bitmap tempBitmap = ThreadUtils.cropToMaxTexture(bitmap);

        int lastTextureId = textureId;
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            textureId = BitmapToTextureId.getInstence().getTextureId(tempBitmap);
            // The cropped copy is recycled right after upload, since only the texture is needed
            // from here on.
            tempBitmap.recycle();
        } else {
            if (bitmap != null && !bitmap.isRecycled()) {
                textureId = BitmapToTextureId.getInstence().getTextureId(bitmap);
            }
        }
        // Skips deletion when the uploader hands back the same id, which would otherwise delete
        // the texture just uploaded.
        if (lastTextureId != -1 && lastTextureId != textureId) {
            GLES20.glDeleteTextures(1, new int[]{lastTextureId}, 0);
        }
        Matrix.setIdentityM(modelMatrix, 0);
        // Unlike the other input effects in this package, the rotation is applied with its sign as
        // given, not negated.
        WBGPUImageMatrix.getRotateModelMatrix(modelMatrix, 0, 0, rotation);
        gpuFilter.setModelMatrix(modelMatrix);
        WBGPUImageResult result = gpuFilter.processTexture2DId(textureId, frame.getWidth(), frame.getHeight());
        return new WBEffectFrame(result);
    }
}
