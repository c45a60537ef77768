/*
 * Supplies a renderer's source and effects, and receives each rendered frame and swap notice.
 */
package com.sina.weibo.camerakit.effectfilter;

import java.util.List;

public interface RenderCallback {

    WBEffect onRenderCreate();

    void onRequestRender(WBEffectFrame frame);

    void onFinishSwap();

    List<WBEffect>  getEffects();

}
