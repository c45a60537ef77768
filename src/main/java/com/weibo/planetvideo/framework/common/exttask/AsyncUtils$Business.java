package com.weibo.planetvideo.framework.common.exttask;

import java.io.Serializable;

/**
 * Enum constants serialize by name, so renaming one breaks values stored earlier.
 */
public enum AsyncUtils$Business implements Serializable {
        /** CPU 密集型任务 */
        CPU,
        /** 高IO密集型任务 */
        HIGH_IO,
        /** 低IO密集型任务 */
        LOW_IO
}
