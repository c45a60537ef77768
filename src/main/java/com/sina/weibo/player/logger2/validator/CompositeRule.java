/*
 * Groups child rules collected by addRules and returns the first non-null error from running them
 * in order, each through validate so it is timed and logged. The constructor calls addRules, so
 * subclass instance fields are not yet assigned when it runs.
 */
package com.sina.weibo.player.logger2.validator;

import com.sina.weibo.player.logger2.model.PlaybackStats;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class CompositeRule extends ValidationRule {

    private final List<ValidationRule> rules = new LinkedList<>();

    public CompositeRule() {
        addRules(rules);
    }

    @Override
    public final ValidationError check(PlaybackStats log) {
        int count = rules.size();
        if (count <= 0) {
            return null;
        }

        ValidationError error = null;
        for (ValidationRule rule : rules) {
            // Unlike Validator.validate, any non-null error stops the loop, even one with code 0.
            error = rule.validate(log);
            if (error != null) {
                break;
            }
        }
        return error;
    }

    protected void addRules(Collection<ValidationRule> rules) {
    }
}
