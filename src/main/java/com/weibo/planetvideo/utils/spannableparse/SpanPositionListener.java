/*
 * Receives the start and end of a span that ends at the end of the text.
 */
package com.weibo.planetvideo.utils.spannableparse;

public interface SpanPositionListener {

    void onTrailingSpan(int start, int end);

}
