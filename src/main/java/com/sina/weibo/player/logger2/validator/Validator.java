/*
 * Runs a shared static chain of rules over a PlaybackStats record and, separately, checks that a
 * LogRecord carries the required keys. The chain starts with EnumRule, PlayDurationRule,
 * FirstFrameRule and DurationRule in that order, and addRules appends callers' rules after them
 * for every later validate call. validateFields reports only the first missing or empty key, as
 * error 1001 with the key as its message.
 */
package com.sina.weibo.player.logger2.validator;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.validator.rules.DurationRule;
import com.sina.weibo.player.logger2.validator.rules.EnumRule;
import com.sina.weibo.player.logger2.validator.rules.FirstFrameRule;
import com.sina.weibo.player.logger2.validator.rules.PlayDurationRule;

import java.util.LinkedList;
import java.util.List;

public class Validator {

    /**
     * Static and shared by all callers; rules, once added, are never removed.
     */
    private static List<ValidationRule> rules = new LinkedList<>();

    static {
        rules.add(new EnumRule());
        rules.add(new PlayDurationRule());
        rules.add(new FirstFrameRule());
        rules.add(new DurationRule());
    }

    /**
     * A null or empty list leaves the chain unchanged.
     */
    public static void addRules(List<ValidationRule> customRules) {
        if (customRules != null && !customRules.isEmpty()) {
            rules.addAll(customRules);
        }
    }

    // Stops at the first error with a non-zero code; otherwise returns the last rule's result.
    public static ValidationError validate(PlaybackStats log) {
        ValidationError error = null;
        if (rules != null && rules.size() > 0) {
            for (ValidationRule rule : rules) {
                error = rule.validate(log);
                if (error != null && error.code != 0) {
                    break;
                }
            }
        }
        return error;
    }

    public static ValidationError validateFields(LogRecord record, PlaybackStats log) {
        for (String key : ValidationKeys.requiredKeys) {
            // A key that is present but empty fails the same way as an absent one, e.g. a missing
            // video_type gives (1001, "video_type") once all earlier keys pass.
            if (!record.contains(key)) {
                return new ValidationError(1001, key);
            }

            String value = record.get(key, String.class);
            if (TextUtils.isEmpty(value)) {
                return new ValidationError(1001, key);
            }

        }

        // Conditional keys are skipped entirely while playerStartTime is zero or negative.
        if (log.playerStartTime > 0) {
            for (String key : ValidationKeys.conditionalKeys) {
                if (!record.contains(key)) {
                    return new ValidationError(1001, key);
                }

                String value = record.get(key, String.class);
                if (TextUtils.isEmpty(value)) {
                    return new ValidationError(1001, key);
                }
            }
        }

        return null;
    }

}
