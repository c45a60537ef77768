package com.weibo.planetvideo.framework.common.network.config;

import android.os.Bundle;

/**
 * 外部自定义配置，如果需要补充GET或者POST参数，在继承此类，在参数append中补充
 */
public abstract class BaseSelfNetConfig {

    /**
     * 填充get参数
     *
     * @param getbundle
     */
    public abstract void fillGetBundle(Bundle getbundle);

    /**
     * 填充post参数
     *
     * @param postBundle
     */
    public abstract void fillPostBundle(Bundle postBundle);

}
