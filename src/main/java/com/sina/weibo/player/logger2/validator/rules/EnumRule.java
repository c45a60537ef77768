/*
 * Checks that three PlaybackStats fields take one of a fixed set of values: networkType, cacheMode
 * and the real first-frame status. Each is a child EnumFieldRule run in that order by
 * CompositeRule, which reports the first failure. EnumFieldRule is also reused by FirstFrameRule
 * with the shared firstFrameStatuses list.
 */
package com.sina.weibo.player.logger2.validator.rules;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.validator.CompositeRule;
import com.sina.weibo.player.logger2.validator.ValidationError;
import com.sina.weibo.player.logger2.validator.ValidationRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EnumRule extends CompositeRule {

    private static final List<String> networkTypes = new ArrayList<>();
    private static final List<Integer> cacheTypes = new ArrayList<>();
    /**
     * Public so FirstFrameRule can check getFirstFrameStatus against the same three values.
     */
    public static final List<String> firstFrameStatuses = new ArrayList<>();

    static {

        networkTypes.add("N/A");
        networkTypes.add("unknown");
        networkTypes.add("wifi");
        networkTypes.add("mobile");
        networkTypes.add("2g");
        networkTypes.add("3g");
        networkTypes.add("4g");

        cacheTypes.add(0);
        cacheTypes.add(1);
        cacheTypes.add(2);
        cacheTypes.add(3);

        firstFrameStatuses.add("cancel");
        firstFrameStatuses.add("error");
        firstFrameStatuses.add("success");
    }

    @Override
    protected void addRules(Collection<ValidationRule> rules) {
        super.addRules(rules);

        // Reads networkType; matching uses equals, so "WiFi" fails against "wifi".
        EnumFieldRule<String> networkRule = new EnumFieldRule<String>(networkTypes, "video_network") {
            @Override
            protected String extractValue(PlaybackStats log) {
                return readCacheKey(log);
            }

            protected String readCacheKey(PlaybackStats log) {
                return log.networkType;
            }
        };

        // Reads cacheMode; 0 to 3 pass, while for example 4 fails with code 1002.
        EnumFieldRule<Integer> cacheTypeRule = new EnumFieldRule<Integer>(cacheTypes, "video_cache_type") {
            @Override
            protected Integer extractValue(PlaybackStats log) {
                return readRetryCount(log);
            }

            protected Integer readRetryCount(PlaybackStats log) {
                return log.cacheMode;
            }
        };

        // Reads getRealFirstFrameStatus, not getFirstFrameStatus, which FirstFrameRule checks.
        EnumFieldRule<String> firstFrameRule = new EnumFieldRule<String>(firstFrameStatuses, "video_real_firstframe_status") {
            @Override
            protected String extractValue(PlaybackStats log) {
                return readStatus(log);
            }

            protected String readStatus(PlaybackStats log) {
                return log.getRealFirstFrameStatus();
            }
        };


        rules.add(networkRule);
        rules.add(cacheTypeRule);
        rules.add(firstFrameRule);
    }

    /**
     * Names the composite for timing logs; its children keep the default name.
     */
    @Override
    public String getName() {
        return "EnumRule";
    }

    /**
     * Generic allowed-value check: subclasses supply extractValue, and key labels the field in the
     * error message.
     */
    public static abstract class EnumFieldRule<T> extends ValidationRule {

        private final List<T> allowedValues = new ArrayList<>();
        private String key;

        public EnumFieldRule(Collection<T> values, String key) {
            // Copies the values, so later changes to the source list do not affect this rule.
            allowedValues.addAll(values);
            this.key = key;
        }

        @Override
        public final ValidationError check(PlaybackStats log) {
            // With no allowed values, every value passes.
            int count = allowedValues.size();
            if (count <= 0) {
                return null;
            }

            ValidationError error = null;
            T field = extractValue(log);
            // A missing value is not treated as an error.
            boolean fieldCorrect = field != null ? allowedValues.contains(field) : true;
            if (!fieldCorrect) {
                // Example: networkType "5g" gives code 1002 with "Enum field is incorrect.
                // video_network: 5g".
                error = new ValidationError(1002, buildMessage(key, field, log));
            }
            return error;
        }

        /**
         * An empty or null key drops the field from the message.
         */
        protected String buildMessage(String key, T field, PlaybackStats jsonObject) {
            String msg = "";
            if (!TextUtils.isEmpty(key)) {
                msg = "Enum field is incorrect. " + key + ": " + field;
            } else {
                msg = "Enum field is incorrect.";
            }
            return msg;
        }

        protected abstract T extractValue(PlaybackStats jsonObject);
    }
}
