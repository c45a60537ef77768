/*
 * Holds camera session options as plain flags plus one MaterialMarker, each with a getter and
 * setter that do no checks and have no side effects. All flags start false and the marker starts
 * null.
 */
package com.sina.weibo.camerakit.session;

import com.sina.weibo.camerakit.effectfilter.materialeffect.MaterialMarker;

public class CameraConfig {

    // 相机是否开启ＡＢ测试
    private boolean isCameraABDisable ;
    //是否开启Scamera功能
    private boolean isScameraEnable = false;
    //是否开启新Camera2，必须是支持camera2的手机
    private boolean isNewCamera2Enable = false;
    /**
     * Defaults to false like the other flags, and nothing in this class acts on it.
     */
    private boolean isAutoRotation ;

    public MaterialMarker getMagicEffectHelper() {
        return mMagicEffectHelper;
    }


    public void setMagicEffectHelper(MaterialMarker mMagicEffectHelper) {
        this.mMagicEffectHelper = mMagicEffectHelper;
    }

    /**
     * Starts null until setMagicEffectHelper is called, so getMagicEffectHelper may return null.
     */
    private MaterialMarker mMagicEffectHelper;


    public boolean isNewCamera2Enable() {
        return isNewCamera2Enable;
    }

    public void setNewCamera2Enable(boolean newCamera2Enable) {
        isNewCamera2Enable = newCamera2Enable;
    }

    public boolean isScameraEnable() {
        return isScameraEnable;
    }

    public void setScameraEnable(boolean scameraEnable) {
        isScameraEnable = scameraEnable;
    }

    public boolean isCameraABDisable() {
        return isCameraABDisable;
    }


    public void setCameraABDisable(boolean cameraABDisable) {
        isCameraABDisable = cameraABDisable;
    }

    public boolean isAutoRotation() {
        return isAutoRotation;
    }

    public void setAutoRotation(boolean autoRotation) {
        isAutoRotation = autoRotation;
    }

}
