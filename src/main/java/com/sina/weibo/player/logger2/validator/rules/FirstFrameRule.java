/*
 * Checks the first-frame outcome of a PlaybackStats record in two steps: the status must be one of
 * EnumRule's three values, and a successful first frame with cacheMode 0 and a non-terminal
 * quitStatus must carry request headers.
 */
package com.sina.weibo.player.logger2.validator.rules;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.validator.ValidationError;
import com.sina.weibo.player.logger2.validator.ValidationRule;

/**
 * Applies only after playback has ended (playerStartTime above zero); otherwise it always passes.
 */
public class FirstFrameRule extends ValidationRule {

    @Override
    public ValidationError check(PlaybackStats log) {
        ValidationError error = null;
        if (log.playerStartTime > 0) {
            String firstFrameStatus = log.getFirstFrameStatus();
            // An empty or null status skips the enum check. The one-off rule runs through
            // validate, so it is timed and logged, and a value outside the list gives 1002.
            if (!TextUtils.isEmpty(firstFrameStatus)) {

                EnumRule.EnumFieldRule<String> rule = new EnumRule.EnumFieldRule<String>(EnumRule.firstFrameStatuses, "video_firstframe_status") {
                    @Override
                    protected String extractValue(PlaybackStats log) {
                        return readStatus(log);
                    }

                    protected String readStatus(PlaybackStats log) {
                        return firstFrameStatus;
                    }
                };
                error = rule.validate(log);
            }

            // Runs only if the enum check passed. Example: status "success", cacheMode 0,
            // quitStatus null and an empty header map give 8001, while quitStatus "complete" would
            // pass.
            if (error == null) {
                String appStatus = log.quitStatus;
                boolean isAppTeminal = "complete".equals(appStatus) || "not_complete".equals(appStatus);
                // Error 8001 needs all of these: status "success", no retries, quitStatus neither
                // "complete" nor "not_complete", and requestHeaders null or empty.
                if ("success".equals(log.getFirstFrameStatus()) && log.cacheMode == 0 && !isAppTeminal) {
                    if (log.requestHeaders == null || !(log.requestHeaders.size() > 0)) {
                        error = new ValidationError(8001, "request header not exists");
                    }
                }
            }
        }

        return error;
    }
}
