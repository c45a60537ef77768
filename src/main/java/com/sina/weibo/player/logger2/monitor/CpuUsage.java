/*
 * Estimates this process's share of CPU time between two moments from Linux jiffy counters.
 * snapshot stores the process and system totals read from /proc, and getUsagePercent reads them
 * again and returns the process delta as a percentage of the system delta. Both calls do nothing
 * when strategy 36 is disabled, and getUsagePercent then returns 0.
 */
package com.sina.weibo.player.logger2.monitor;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.utils.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

@Deprecated
public class CpuUsage {

    private static final String TAG = CpuUsage.class.getSimpleName();

    /**
     * Baselines from the last snapshot; both stay 0 until snapshot runs, so a reading taken
     * without one compares against the counters' full totals.
     */
    private long lastProcessJiffies;
    private long lastTotalJiffies;

    public void snapshot() {
        if (!StrategyRegistry.isEnabled(36)) {
            return;
        }
        lastProcessJiffies = readProcessJiffies();
        lastTotalJiffies = readTotalJiffies();
    }

    public float getUsagePercent() {
        if (!StrategyRegistry.isEnabled(36)) {
            return 0f;
        }
        long thisProcessJiffies = readProcessJiffies();
        long thisTotalJiffies = readTotalJiffies();
        // A failed read returns 0, which makes its delta non-positive whenever the baseline was
        // positive; that case and an unchanged counter both return 0 instead of dividing by zero
        // or reporting a negative share.
        if ((thisProcessJiffies - lastProcessJiffies) <= 0 || (thisTotalJiffies - lastTotalJiffies) <= 0) {
            return 0;
        }
        // Example: if the process rose by 30 jiffies and the system by 600, the result is 30 * 100
        // / 600 = 5.0 percent.
        return (thisProcessJiffies - lastProcessJiffies) * 100f / (thisTotalJiffies - lastTotalJiffies);
    }

    // 读取CPU时间片：Stime + Utime + Cstime + Cutime
    private static long readProcessJiffies() {
        BufferedReader bufferedReader = null;
        try {
            int pid = android.os.Process.myPid();
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String line = bufferedReader.readLine();

            String[] pidInfo = line.split(" ");
            // Zero-based indexes 13 to 16 are the utime, stime, cutime and cstime fields of
            // /proc/<pid>/stat.
            long Utime = Long.parseLong(pidInfo[13]);
            long Stime = Long.parseLong((pidInfo[14]));
            long Cutime = Long.parseLong((pidInfo[15]));
            long Cstime = Long.parseLong((pidInfo[16]));

            return (Utime + Stime + Cutime + Cstime);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                }
            }
        }
        // Reached only after an exception, so 0 tells getUsagePercent that the read failed.
        return 0;
    }

    // 读取CPU总时间：/proc/stat 第一行中的七个时间字段之和
    private static long readTotalJiffies() {
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String line = bufferedReader.readLine();

            String[] totalCpuInfo = line.split(" ");
            // The first line starts with "cpu" followed by two spaces, so splitting on one space
            // leaves an empty token at index 1 and the counters begin at index 2.
            long user = Long.parseLong(totalCpuInfo[2]);
            long nice = Long.parseLong(totalCpuInfo[3]);
            long system = Long.parseLong(totalCpuInfo[4]);
            long idle = Long.parseLong(totalCpuInfo[6]);
            long iowait = Long.parseLong(totalCpuInfo[5]);
            long irq = Long.parseLong(totalCpuInfo[7]);
            long softirq = Long.parseLong(totalCpuInfo[8]);

            return (user + nice + system + idle + iowait + irq + softirq);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                }
            }
        }
        return 0;
    }
}
