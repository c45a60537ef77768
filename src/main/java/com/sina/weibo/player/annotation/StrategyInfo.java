package com.sina.weibo.player.annotation;

/**
 * One strategy definition: its key, value type, optional option suffix, description, the category
 * (group) it is registered under and whether its value is resolved once and cached.
 * StrategyReader writes the entry's position into index.
 */
public class StrategyInfo {

    public final String name;
    public final Class type;
    public final String option;
    public final String description;
    public final int category;
    public final boolean cached;
    public int index = -1;

    public StrategyInfo(String name, Class type, int category) {
        this(name, type, null, null, category, false);
    }

    public StrategyInfo(String name, Class type, String option, String description, int category, boolean cached) {
        this.name = name;
        this.type = type;
        this.option = option;
        this.description = description;
        this.category = category;
        this.cached = cached;
    }
}
