/*
 * Maps each strategy category number to a StrategyReader over that category's StrategyInfo list.
 * The map is filled once at class load from StrategyRegistry2.getStrategies(), and later register
 * calls add or replace a category's reader. The isEnabled, getIntValue and getStringValue
 * shortcuts all read category 1. That category must therefore be registered before they are used;
 * otherwise get(1) returns null and the call throws NullPointerException.
 */
package com.sina.weibo.player.config;

import android.util.SparseArray;

import com.sina.weibo.player.annotation.StrategyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StrategyRegistry {

    private static SparseArray<StrategyReader> providers = new SparseArray<>();

    static {
        HashMap<Integer, ArrayList<StrategyInfo>> strategies = StrategyRegistry2.getStrategies();
        Set<Map.Entry<Integer, ArrayList<StrategyInfo>>> entrySet = strategies.entrySet();
        for (Map.Entry<Integer, ArrayList<StrategyInfo>> entry : entrySet) {
            register(entry.getKey(), entry.getValue());
        }
        // Only the outer map is emptied, after every list has been handed to a reader. The lists
        // themselves are not cleared.
        strategies.clear();
    }

    public static void register(int category, List<StrategyInfo> strategies) {
        providers.put(category, new StrategyReader(strategies));
    }

    public static StrategyReader get(int category) {
        return providers.get(category);
    }

    public static boolean contains(int category) {
        return providers.get(category) != null;
    }

    /**
     * SparseArray keeps its keys sorted, so the result lists categories in ascending number.
     * Within each category, entries keep the order its reader's getStrategies returns.
     */
    public static List<StrategyInfo> getAll() {
        int size = providers.size();
        List<StrategyInfo> strategies = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            StrategyReader reader = providers.valueAt(i);
            if (reader != null) {
                List<StrategyInfo> list = reader.getStrategies();
                if (list != null && !list.isEmpty()) {
                    strategies.addAll(list);
                }
            }
        }
        return strategies;
    }

    public static boolean isEnabled(int key) {
        return get(1).getBoolean(key);
    }

    public static int getIntValue(int key) {
        return get(1).getInt(key, -1);
    }

    public static String getStringValue(int key) {
        return get(1).getString(key);
    }
}
