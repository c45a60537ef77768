package com.sina.weibo.player.model;

/**
 * Quality limits for a scene: the highest resolution (shorter side) and fps on Wi-Fi and off it, a
 * cap on the quality index (0 for none), whether the view size limits the quality and from what
 * share of the screen, whether the scene limit also binds a quality the user picked, and whether a
 * reused player switches to the selected quality.
 */
public class QualityConfig {
    public int sceneLimitOnWifi;
    public int sceneLimitOnNoWifi;
    public int fpsLimitOnWifi;
    public int fpsLimitOnNotWifi;
    public int qualityIndexLimitOnWifi;
    public int qualityIndexLimitOnNotWifi;
    public float viewSizeThreshold;
    public boolean enableViewSizeLimit;
    public boolean enableSceneLimitOnUserSelected;
    public boolean forceSwitchQuality;
}
