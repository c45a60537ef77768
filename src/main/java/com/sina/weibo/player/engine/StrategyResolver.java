/*
 * Registers the given names as integer strategies under category 3 the first time, then reads
 * their values back. The result holds one int per registered strategy, in registration order, with
 * 0 as the default.
 */
package com.sina.weibo.player.engine;

import com.sina.weibo.player.annotation.StrategyInfo;
import com.sina.weibo.player.config.StrategyReader;
import com.sina.weibo.player.config.StrategyRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略解析器
 */
public class StrategyResolver {

    /**
     * 加载策略并读取为整型数组
     */
    public static int[] loadIntArray(String[] values) {
        StrategyReader reader = loadStrategies(values);
        List<StrategyInfo> strategies = reader != null ? reader.getStrategies() : null;
        if (strategies != null) {
            int[] intArray = new int[strategies.size()];
            for (int i = 0; i<strategies.size(); i++) {
                intArray[i] = reader.getInt(i, 0);
            }
            return intArray;
        }
        return null;
    }

    /**
     * 加载策略
     */
    private static StrategyReader loadStrategies(String[] values) {
        // Registration happens only once: later calls ignore the values passed and read the first
        // list. A null array registers nothing.
        if (!StrategyRegistry.contains(3) && values != null) {
            List<StrategyInfo> strategies = new ArrayList<>(values.length);
            for (String value : values) {
                strategies.add(new StrategyInfo(value, Integer.class, 3));
            }
            StrategyRegistry.register(3, strategies);
        }
        return StrategyRegistry.get(3);
    }
}
