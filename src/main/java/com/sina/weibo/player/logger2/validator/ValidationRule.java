/*
 * Base for all rules: validate wraps the subclass check with wall-clock timing and passes
 * "Validator", getName() and the cost to Logger.logVerbose; the name stays "ARule" unless
 * overridden, which only EnumRule does here.
 */
package com.sina.weibo.player.logger2.validator;

import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.utils.Logger;

public abstract class ValidationRule {

    public final ValidationError validate(PlaybackStats log) {
        long start = System.currentTimeMillis();
        ValidationError error = check(log);
        long cost = System.currentTimeMillis() - start;
        Logger.logVerbose("Validator", getName(), cost + " ms");
        return error;
    }

    protected abstract ValidationError check(PlaybackStats log);

    public String getName() {
        return "ARule";
    }
}
