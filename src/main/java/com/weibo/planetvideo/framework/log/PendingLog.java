/*
 * A queued log entry whose equality and hashing let WLogManager2 skip duplicates while it waits
 * for initialization.
 */
package com.weibo.planetvideo.framework.log;

import android.text.TextUtils;

public class PendingLog {
    String category;
    String tag;
    String message;
    int priority = 0;

    public PendingLog(String category, String tag, String message, int type) {
        this.category = category;
        this.tag = tag;
        this.message = message;
        // The type argument becomes the priority, and store treats 1 as a real-time upload.
        this.priority = type;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof PendingLog) {
            PendingLog another = (PendingLog) o;
            if (isSameText(this.category, another.category) && isSameText(this.tag, another.tag) && isSameText(this.message, another.message) && this.priority == another.priority) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null and empty text count as equal, so null against "" gives true, while "a" against null
     * gives false.
     */
    private boolean isSameText(String text1, String text2) {
        if (TextUtils.isEmpty(text1) && TextUtils.isEmpty(text2)) {
            return true;
        }
        if (TextUtils.isEmpty(text1)) {
            return false;
        }
        return text1.equals(text2);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Null fields add 0 and "".hashCode() is also 0, which keeps hashes in line with
        // isSameText; all-null fields with priority 0 give 527*31*31*31 = 15699857.
        int result = 527;
        result = (result + (category == null ? 0 : category.hashCode())) * prime;
        result = (result + (tag == null ? 0 : tag.hashCode())) * prime;
        result = (result + (message == null ? 0 : message.hashCode())) * prime;
        result = (result + (priority == 0 ? 0 : priority));
        return result;

    }
}
