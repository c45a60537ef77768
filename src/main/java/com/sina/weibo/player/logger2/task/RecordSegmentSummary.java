/*
 * Summarizes per-segment counts from a list of StallInfo into a PlayStats stored as
 * stats.sceneFps, holding max, min, average and middle-element values. Nothing is stored when any
 * of them is not positive.
 */
package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlayStats;
import com.sina.weibo.player.logger2.model.PlaybackStats;

import java.util.List;

public class RecordSegmentSummary extends RecordTask {
    private List<PlayStats.StallInfo> segments;

    public RecordSegmentSummary(List<PlayStats.StallInfo> segments) {
        this.segments = segments;
    }

    @Override // com.sina.weibo.player.logger2.RecordTask
    protected void apply(PlaybackStats stats) {
        List<PlayStats.StallInfo> list = this.segments;
        if (list == null || list.isEmpty()) {
            return;
        }
        int size = this.segments.size();
        int max = 0;
        float sum = 0.0f;
        // min starts at 60, so a count above 60 never lowers it; if every count exceeds 60, minFps
        // stays 60.
        int min = 60;
        for (PlayStats.StallInfo next : this.segments) {
            if (next != null && next.count > 0) {
                sum += next.count;
                if (next.count > max) {
                    max = next.count;
                }
                if (next.count < min) {
                    min = next.count;
                }
            }
        }
        // The sum skips null and non-positive entries, but the divisor is the full size. For
        // example, counts 30, 0 and 60 give 90 / 3 = 30.
        float avg = sum / size;
        // The middle value is taken by index size / 2 in list order, with no sorting; for three
        // items that is index 1.
        PlayStats.StallInfo median = this.segments.get(size >> 1);
        int c = median != null ? median.count : 0;
        if (max <= 0 || min <= 0 || avg <= 0.0f || c <= 0) {
            return;
        }
        PlayStats playStats = new PlayStats();
        playStats.maxFps = max;
        playStats.minFps = min;
        playStats.averageFps = avg;
        playStats.medianFps = c;
        stats.sceneFps = playStats;
    }
}
