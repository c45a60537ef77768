package com.weibo.planetvideo.framework.common.exttask;

import java.io.Serializable;

/**
 * ordinal() follows declaration order: NORM_PRIORITY 0, MIN_PRIORITY 1, MAX_PRIORITY 2.
 */
public enum AsyncUtils$Priority implements Serializable {
        /** 普通优先级 */
        NORM_PRIORITY,
        /** 最小优先级 */
        MIN_PRIORITY,
        /** 最大优先级 */
        MAX_PRIORITY;

}
