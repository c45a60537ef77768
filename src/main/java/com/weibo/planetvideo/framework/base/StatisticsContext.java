/*
 * Extends AppProvider with getters for full and last stack statistics, the session log and a
 * statistics record; DefaultStatisticsContext returns null from all four.
 */
package com.weibo.planetvideo.framework.base;

import com.weibo.planetvideo.framework.statistics.SessionLog;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.framework.statistics.StatisticsInfo;

public interface StatisticsContext extends AppProvider{

    StackStatisticsInfo getFullStatisticsInfo();

    StackStatisticsInfo getLastStatisticsInfo();

    SessionLog getSessionLog();

    StatisticsInfo getStatisticsInfo();
}
