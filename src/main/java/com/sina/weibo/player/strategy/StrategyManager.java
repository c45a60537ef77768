/*
 * Keeps one lazily created process-wide instance, built under double-checked locking. Its volatile
 * strategy field can be read or replaced from any thread without further locking.
 */
package com.sina.weibo.player.strategy;

/**
 * Holds the play strategy that applies to every playback, as set by VideoStrategySwitcher.
 */
public class StrategyManager {

    private static volatile StrategyManager instance;

    private volatile Strategy globalStrategy;

    public static StrategyManager getInstance() {
        if (instance == null) {
            synchronized (StrategyManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new StrategyManager();
                }
            }
        }
        return instance;
    }

    private StrategyManager() {
    }

    public Strategy getGlobalStrategy() {
        return globalStrategy;
    }

    public void setGlobalStrategy(Strategy strategy) {
        globalStrategy = strategy;
    }
}
