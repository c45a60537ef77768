/*
 * Cross-checks the quality-trace durations of a PlaybackStats record through two child rules that
 * CompositeRule runs in order, stopping at the first error. The first merges qualityTrace and
 * qualityTraceCompare per quality label and compares them entry by entry. The second checks that
 * the raw qualityTrace durations sum to validPlayDuration. Both allow a difference of up to 1000
 * and report code 10001 or 10000.
 */
package com.sina.weibo.player.logger2.validator.rules;

import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.model.QualityInfo;
import com.sina.weibo.player.logger2.validator.CompositeRule;
import com.sina.weibo.player.logger2.validator.ValidationError;
import com.sina.weibo.player.logger2.validator.ValidationRule;

import java.util.Collection;
import java.util.List;

public class DurationRule extends CompositeRule {

    @Override
    protected void addRules(Collection<ValidationRule> rules) {
        super.addRules(rules);

        // Passes when either list is null. Because merge sorts by qualityLabelInt, the two merged
        // lists line up by position; labels sharing a rank keep first-seen order, so a different
        // order of appearance can report a label mismatch.
        ValidationRule compareEachStall = new ValidationRule() {
            @Override
            protected ValidationError check(PlaybackStats log) {
                List<QualityInfo> stalls = QualityInfo.merge(log.qualityTrace);
                List<QualityInfo> seeks = QualityInfo.merge(log.qualityTraceCompare);

                if (stalls != null && seeks != null) {
                    if (stalls.size() != seeks.size()) {
                        return new ValidationError(10001, "size not matching");
                    } else {
                        for (int i = 0; i < stalls.size(); i++) {
                            QualityInfo stall = stalls.get(i);
                            QualityInfo seek = seeks.get(i);

                            if (!QualityInfo.isSameQuality(stall, seek)) {
                                return new ValidationError(10001, "quality_label not matching");
                            } else {
                                long diff = stall.validDuration - seek.validDuration;
                                // Example: 720p totals of 5000 and 5800 differ by -800 and pass;
                                // 5000 and 6200 differ by -1200 and fail.
                                if (Math.abs(diff) > 1000) {
                                    return new ValidationError(10001, "valid_duration not matching. diff:" + diff);
                                }
                            }
                        }
                    }
                }
                return null;
            }
        };

        ValidationRule sumStallAndPlayDuration = new ValidationRule() {
            @Override
            protected ValidationError check(PlaybackStats log) {
                // Uses the unmerged trace, skipping null entries; merging would give the same
                // total.
                List<QualityInfo> infos = log.qualityTrace;

                if (infos != null) {
                    long playDuration = 0;
                    long validDuration = log.validPlayDuration;
                    for (QualityInfo info : infos) {
                        if (info != null) {
                            playDuration += info.validDuration;
                        }
                    }

                    long diff = playDuration - validDuration;
                    // Example: stall durations 3000 and 4000 sum to 7000. With validPlayDuration
                    // 8500 the diff is -1500 and the rule fails.
                    if (Math.abs(diff) > 1000) {
                        return new ValidationError(10000, "valid_duration and video_valid_play_duration not matching. diff:" + diff);
                    }
                }
                return null;
            }
        };


        // Order matters: the sum check only runs once the per-quality comparison has passed.
        rules.add(compareEachStall);
        rules.add(sumStallAndPlayDuration);
    }
}
