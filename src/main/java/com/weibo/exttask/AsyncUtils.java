package com.weibo.exttask;

import java.io.Serializable;

public class AsyncUtils {

/**
 * Enum constants serialize by name, so renaming one breaks values stored earlier.
 */
public enum Business implements Serializable {
        /** CPU 密集型任务 */
        CPU,
        /** 高IO密集型任务 */
        HIGH_IO,
        /** 低IO密集型任务 */
        LOW_IO,
        /** 单线程顺序执行 */
        SINGLE
}

/**
 * ordinal() follows declaration order: NORM_PRIORITY 0, MIN_PRIORITY 1, MAX_PRIORITY 2.
 */
public enum Priority implements Serializable {
        /** 普通优先级 */
        NORM_PRIORITY(0),
        /** 最小优先级 */
        MIN_PRIORITY(10),
        /** 最大优先级 */
        MAX_PRIORITY(-10);

        /** Queue order: a lower value runs first. */
        private final int value;

        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

}
}
