/*
 * Marks a statistics context variant that adds no members to StatisticsContext.
 */
package com.weibo.planetvideo.framework.base;

public interface ExtendedStatisticsContext extends StatisticsContext {
}
