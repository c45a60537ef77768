/*
 * Turns a log record into one analytics event on the Weibo channel. The record overloads gather
 * the action, params, extras and act type, plus the level for IndexedLog records, and then call
 * the full send. The full send makes sure the WLog manager is initialized, copies the params,
 * merges statistics from the optional context and tracks the event.
 */
package com.weibo.planetvideo.framework.log;

import android.os.Bundle;

import com.weibo.planetvideo.framework.analytics.AnalyticsEvent;
import com.weibo.planetvideo.framework.analytics.manager.AnalyticsManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;

import java.util.Map;

public class LogSender {

    public static void send(LogRecord record) {
        send(record, null);
    }

    public static void send(LogRecord record, StatisticsContext context) {
        send(record, false, context);
    }

    public static void send(LogRecord record, boolean forceToStat, StatisticsContext context) {
        String action = record.getAction();
        Bundle data = record.getParams();
        Bundle extras = record.getExtras();
        int level = 0;
        if (record instanceof IndexedLog) {
            level = ((IndexedLog) record).getLevel();
        }

        send(action, record.getActType(), data, extras, forceToStat, context, level);
    }

    public static void send(String action, int actType, Bundle data, Bundle extras, boolean forceToStat, StatisticsContext context, int level) {
        // 需要先初始化
        WLogManager2.getInstance().init();
        // The copy keeps statistics keys out of the record's own params bundle; extras are not
        // copied, so statistics extras are merged into the passed bundle itself.
        Bundle params = new Bundle();

        if (data != null) {
            params.putAll(data);
        }

        attachStatistics(context, params, extras, level);

        AnalyticsManager manager = AppCore.getInstance()
                .getService(AnalyticsManager.class)
                .getManager(AnalyticsManager.Channel.WEIBO);
        AnalyticsEvent event = new AnalyticsEvent();
        event.setAction(action);
        event.mergeBundle(params);
        event.mergeExtBundle(extras);

        // An actType of 1 goes through track, and any other value goes through trackDirect.
        if (1 == actType) {
            manager.track(event);
        } else {
            manager.trackDirect(event);
        }

    }

    /**
     * Does nothing without a context or its statistics info. Info entries go into params after the
     * data, so a shared key takes the statistics value, and the level picks which extras map is
     * merged into extras.
     */
    private static void attachStatistics(StatisticsContext context, Bundle params, Bundle extras, int level) {
        if (context == null) {
            return;
        }

        StackStatisticsInfo statisticsInfo = context.getFullStatisticsInfo();
        if (statisticsInfo == null) {
            return;
        }

        Map<String, String> info = statisticsInfo.getInfo();
        if (info != null) {
            Bundle infoBundle = BundleJsonUtils.mapToBundle(info);
            if (params != null) {
                params.putAll(infoBundle);
            }
        }

        Map<String, String> exts = statisticsInfo.getExtras(level);
        if (exts != null) {
            Bundle extsBundle = BundleJsonUtils.mapToBundle(exts);
            if (extras != null) {
                extras.putAll(extsBundle);
            }
        }
    }
}
