/*
 * Passes an SDK answer to a Safe Browsing hit back to the platform: show the warning page, go on
 * to the page, or go back. Each choice takes a reporting flag.
 */
package com.sina.wbs.webkit.compat;

import android.webkit.SafeBrowsingResponse;

public class SafeBrowsingResponseCompat {
    private final SafeBrowsingResponse response;

    public SafeBrowsingResponseCompat(SafeBrowsingResponse response) {
        this.response = response;
    }

    public void showInterstitial(boolean allowReporting) {
        response.showInterstitial(allowReporting);
    }

    public void proceed(boolean report) {
        response.proceed(report);
    }

    public void backToSafety(boolean report) {
        response.backToSafety(report);
    }
}
