/*
 * Checks validPlayDuration against the first-frame status through three child rules that
 * CompositeRule runs in order, stopping at the first error. A negative duration gives 2001, a
 * positive one without a "success" status gives 2003, and a "success" status with a zero or
 * negative duration gives 2005.
 */
package com.sina.weibo.player.logger2.validator.rules;

import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.validator.CompositeRule;
import com.sina.weibo.player.logger2.validator.ValidationError;
import com.sina.weibo.player.logger2.validator.ValidationRule;

import java.util.Collection;

public class PlayDurationRule extends CompositeRule {

    @Override
    protected void addRules(Collection<ValidationRule> rules) {
        super.addRules(rules);

        ValidationRule lessthanY = new ValidationRule() {
            @Override
            public ValidationError check(PlaybackStats log) {
                int min = 0;
                int value = log.validPlayDuration;
                return value < min ? new ValidationError(2001, "valid_play_duration < " + min) : null;
            }
        };

        ValidationRule rquals2W = new ValidationRule() {
            @Override
            public ValidationError check(PlaybackStats log) {
                int min = 0;
                int value = log.validPlayDuration;
                String firstFrameStatus = log.getFirstFrameStatus();
                // A null status counts as not success, e.g. duration 1200 with status "error"
                // gives 2003.
                return !"success".equals(firstFrameStatus) && value > min ? new ValidationError(2003, "valid_play_duration > " + min + " && firstframe_status not success") : null;
            }
        };

        ValidationRule zeroButSuccess = new ValidationRule() {
            @Override
            public ValidationError check(PlaybackStats log) {
                int min = 0;
                int value = log.validPlayDuration;
                String firstFrameStatus = log.getFirstFrameStatus();
                return "success".equals(firstFrameStatus) && value <= min ? new ValidationError(2005, "valid_play_duration == " + min + " && firstframe_status == success") : null;
            }
        };

        // Order decides the code: a negative duration with status "success" matches both the first
        // and third rules but reports 2001.
        rules.add(lessthanY);
        rules.add(rquals2W);
        rules.add(zeroButSuccess);
    }
}
