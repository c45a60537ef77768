/*
 * Wraps a list of strategy descriptors and returns each one's value by list position, converted to
 * boolean, int, float or String. The constructor wraps the list in an ImmutableList, writes each
 * non-null entry's position into it and, for entries flagged cached, resolves the value once into
 * a parallel array. Uncached entries are resolved again on every read. Resolution asks the
 * PlayerManager's current provider first and falls back to StrategyProvider.DEFAULT when that
 * provider is absent or returns null.
 */
package com.sina.weibo.player.config;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.annotation.StrategyInfo;

import java.util.List;

public final class StrategyReader {

    /**
     * Positions in this list are the indexes every getter takes; null entries are allowed and read
     * back as null.
     */
    private List<StrategyInfo> strategies;
    /**
     * Parallel to strategies: slot i holds the value resolved at construction for entry i when it
     * is cached, otherwise null. It is filled once, so cached values keep whatever the provider
     * returned at construction time.
     */
    private Object[] cache;

    /**
     * A null list is rejected with IllegalArgumentException; an empty list gives an empty cache
     * and leaves no valid index.
     */
    public StrategyReader(List<StrategyInfo> strategies) {
        if (strategies == null) {
            throw new IllegalArgumentException("source must be valid");
        }
        this.strategies = new ImmutableList<>(strategies);
        // Must run after strategies is assigned, because the cache is sized from that list.
        initCache();
    }

    /**
     * Writes the position into each non-null StrategyInfo object itself, so an info object shared
     * with another reader keeps the index from whichever reader was built last.
     */
    private void initCache(){
        cache = new Object[strategies.size()];
        for(int i = 0, size = strategies.size(); i < size; ++i) {
            StrategyInfo strategy = strategies.get(i);
            if (strategy != null) {
                strategy.index = i;
                if (strategy.cached) {
                    cache[i] = resolveValue(strategy);
                }
            }
        }
    }

    public List<StrategyInfo> getStrategies() {
        return strategies;
    }

    /**
     * 获取{@link #strategies}列表中指定位置的策略。
     * @param index 字段位置。
     * @return {@link StrategyInfo}
     */
    public StrategyInfo getStrategy(int index) {
        return strategies.get(index);
    }

    /**
     * 获取布尔类型策略。
     * @param index 字段位置。
     * @return boolean
     *  策略值为布尔类型时返回该值，为数字时等于1返回true，为字符串时等于"true"(忽略大小写)返回true，否则返回false。
     */
    public boolean getBoolean(int index) {
       return toBoolean(getValue(index));
    }

    /**
     * 获取Int类型策略。
     * @param index 字段位置。
     * @param defaultValue defaultValue 如果转换失败，返回defaultValue。
     * @return 策略值为布尔、数字或可解析的字符串时返回转换后的值，否则返回defaultValue。
     */
    public int getInt(int index, int defaultValue) {
        return toInt(getValue(index), defaultValue);
    }

    /**
     * 获取Float类型策略。
     * @param index 字段位置。
     * @param defaultValue 如果转换失败，返回defaultValue。
     * @return 策略值为布尔、数字或可解析的字符串时返回转换后的值，否则返回defaultValue。
     */
    public float getFloat(int index, float defaultValue) {
        return toFloat(getValue(index), defaultValue);
    }

    /**
     * 获取String类型策略。
     * @param index 字段位置。
     * @return string
     *  如果策略值不为null，则返回策略值的字符串形式，否则返回空字符串。
     */
    public String getString(int index) {
        return toStringValue(getValue(index));
    }

    /**
     * 获取Object类型策略。
     * @param index 字段位置。
     * @return 策略值，缓存的策略从缓存中读取，策略为null时返回null。
     */
    public Object getValue(int index) {
        StrategyInfo st = getStrategy(index);
        if (st != null) {
            if (st.cached) {
                // The bounds check covers an index stamped by a reader with a longer list;
                // out-of-range values yield null instead of a fresh resolve.
                if (st.index >= 0 && st.index < cache.length) {
                    return cache[st.index];
                }
                return null;
            }else{
                // Uncached entries query the provider on each call, so they follow provider
                // changes at once.
                return resolveValue(st);
            }
        }
        return null;
    }

    /**
     * A provider value wins only when non-null: a provider returning Boolean.FALSE is kept, while
     * null falls through to StrategyProvider.DEFAULT, whose result is returned as is.
     */
    private Object resolveValue(StrategyInfo st){
        StrategyProvider config = PlayerManager.getInstance().getConfig();
        Object value = null;
        if (config != null) {
            value = config.getValue(st);
            if (value != null) {
                return value;
            }
        }
        return  StrategyProvider.DEFAULT.getValue(st);
    }

    public static boolean toBoolean(Object val) {
        if (val instanceof Boolean) {
            return (Boolean) val;
        }else if (val instanceof Number) {
            // Any number whose intValue is 1 counts as true, so 1.9 truncates to 1 and gives true,
            // while 2 gives false.
            return (((Number) val).intValue() == 1);
        }else if (val instanceof String) {
            // Only the text true in any letter case matches; "1" or "yes" give false.
            return "true".equalsIgnoreCase((String) val);
        }
        return false;
    }

    /**
     * Numbers are truncated by intValue, so 3.7 becomes 3; strings must be plain integers, so
     * "3.7" or " 3" fall back to defaultValue, as do null and other types.
     */
    public static int toInt(Object val, int defaultValue) {
        if (val instanceof Boolean) {
            return (((Boolean) val) ? 1 : 0);
        }else if (val instanceof Number) {
            return ((Number) val).intValue();
        }else if (val instanceof String) {
            try{
                return Integer.parseInt((String) val);
            }catch (NumberFormatException ignored){}
        }
        return defaultValue;
    }

    /**
     * Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3" (1000.0);
     * unparsable strings, null and other types return defaultValue.
     */
    public static float toFloat(Object val, float defaultValue) {
        if (val instanceof Boolean) {
            return (((Boolean) val) ? 1.0f : 0.0f);
        }else if (val instanceof Number) {
            return ((Number) val).floatValue();
        }else if (val instanceof String) {
            try{
                return Float.parseFloat((String) val);
            }catch (NumberFormatException ignored){}
        }
        return defaultValue;
    }

    /**
     * Null maps to an empty string; for every other value the Boolean, Number and String branches
     * give the same text as the final toString fallback.
     */
    public static String toStringValue(Object val) {
        if (val instanceof Boolean) {
            return (((Boolean) val) ? "true" : "false");
        } else if (val instanceof Number) {
            return val.toString();
        } else if (val instanceof String) {
            return (String) val;
        }
        return val != null ? val.toString() : "";
    }
}
