/*
 * Static helpers for the danmaku layer. Factories give each new item its own DanmakuDelay chained
 * to the caller's parent delay, and a parser turns a server response into a DanmakuSegment. A
 * prefs-backed on/off switch announces its changes to softly held listeners on the main thread. An
 * in-memory set records liked items, with a server query as fallback, and HTML text is converted
 * into a spannable with EmojiSpan images.
 */
package com.weibo.planetvideo.danmaku;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.danmaku.data.cache.CacheEntry;
import com.weibo.planetvideo.danmaku.data.cache.DanmakuSegment;
import com.weibo.planetvideo.danmaku.item.BaseDanmaku;
import com.weibo.planetvideo.danmaku.item.DanmakuDelay;
import com.weibo.planetvideo.danmaku.item.HeaderDanmaku;
import com.weibo.planetvideo.danmaku.item.TimedDanmaku;
import com.weibo.planetvideo.danmaku.model.DanmakuExistLikeResponse;
import com.weibo.planetvideo.danmaku.model.DanmakuResponse;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.SharedPrefs;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.HtmlHelper;
import com.weibo.planetvideo.widgets.span.EmojiSpan;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DanmakuUtils {
    /**
     * Held through SoftReference, so registering does not keep a listener alive. Every walk of the
     * list prunes cleared entries, and all access synchronizes on the list.
     */
    private static final List<SoftReference<SwitchListener>> switchListeners = new LinkedList<>();
    /**
     * Keys from buildLikeKey for items marked liked in this process; nothing here persists or
     * removes them.
     */
    private static HashSet<String> likedKeys = new HashSet<>();

    private static BaseDanmaku createDanmaku(final DanmakuDelay parent, final String itemId,
                                             final String videoKey, final long sourceTime,
                                             final CharSequence text, final long start, final long like,
                                             final int level) {
        // A fresh delay per item, parented to the caller's delay, so items never share delay
        // state.
        final DanmakuDelay delay = createDanmakuContext();
        delay.setParent(parent);
        final BaseDanmaku danmaku = new BaseDanmaku(delay);
        danmaku.setHotLevel(level);
        danmaku.setSourceTime(sourceTime);
        danmaku.setText(text);
        danmaku.videoKey = videoKey;
        danmaku.itemId = itemId;
        danmaku.f(start);
        danmaku.setDisplayCount(like);
        return danmaku;
    }

    public static BaseDanmaku createDanmakuFromBean(final DanmakuDelay parent, final String itemId,
                                                    final String videoKey, final DanmakuResponse.ResponseBean.ListBean item, final long count) {
        // Bean fields map as follows: dmid to source time, offset to start, like_count to display
        // count and display_icon to hot level.
        final BaseDanmaku danmaku = createDanmaku(parent, itemId, videoKey, item.getDmid(),
                item.getContent(), item.getOffset(), item.getLike_count(), item.getDisplay_icon());
        danmaku.index = count;
        return danmaku;
    }

    public static TimedDanmaku createAnimatedDanmaku(final DanmakuDelay parent, final String itemId,
                                                     final String videoKey, final long sourceTime,
                                                     final CharSequence text, final long start,
                                                     final CacheEntry entry) {
        final DanmakuDelay delay = createDanmakuContext();
        delay.setParent(parent);
        // String.valueOf drops any spans from text and turns a null text into the string "null".
        final TimedDanmaku danmaku = new TimedDanmaku(delay, itemId, videoKey, String.valueOf(text), start, entry);
        danmaku.setSourceTime(sourceTime);
        return danmaku;
    }

    public static HeaderDanmaku createNoticeDanmaku(final DanmakuDelay parent, final String itemId,
                                                    final String videoKey, final CharSequence text) {
        final DanmakuDelay delay = createDanmakuContext();
        delay.setParent(parent);
        final HeaderDanmaku danmaku = new HeaderDanmaku(delay);
        danmaku.setText(text);
        danmaku.videoKey = videoKey;
        danmaku.itemId = itemId;
        danmaku.f(200L);
        danmaku.E = 1;
        return danmaku;
    }

    public static DanmakuDelay createDanmakuContext() {
        DanmakuDelay delay = new DanmakuDelay();
        delay.setEnterDelay(16);
        return delay;
    }

    /**
     * Returns null when the response, its body or its list is missing; an empty list still yields
     * a segment. The list is passed on as is, together with the body's offsets and segment size.
     */
    public static DanmakuSegment parseResponse(final String itemId, final String videoKey, final DanmakuResponse response) {
        if (response == null) {
            return null;
        }
        final DanmakuResponse.ResponseBean body = response.getResponse();
        if (body == null) {
            return null;
        }
        List<DanmakuResponse.ResponseBean.ListBean> list = body.getList();
        if (list == null) {
            return null;
        }
        final DanmakuSegment segment = new DanmakuSegment();
        segment.itemId = itemId;
        segment.videoKey = videoKey;
        segment.setStartTime(body.getStart_offset());
        segment.setEndTime(body.getEnd_offset());
        segment.setItems(list);
        segment.setSegmentSize(body.getSegment_size());
        return segment;
    }

    public static boolean isDanmakuSwitchOn() {
        // Stored in the "danmu" prefs file; an unset value counts as on.
        SharedPrefs prefs = SharedPrefs.getInstance(PlanetApplication.getApp(), "danmu");
        return prefs.getBoolean("switch_on", true);
    }

    public static void setDanmakuSwitchOn(boolean on) {
        // Only an actual change is written and announced. The notification is posted to the main
        // looper instead of run inline, so listeners run after this call returns, even when it is
        // called on the main thread.
        if (isDanmakuSwitchOn() == on) { return; }
        SharedPrefs prefs = SharedPrefs.getInstance(PlanetApplication.getApp(), "danmu");
        prefs.putBoolean("switch_on", on);
        new Handler(Looper.getMainLooper()).post(DanmakuUtils::notifySwitchChanged);
    }

    private static void notifySwitchChanged() {
        // Callbacks run while the list is being iterated under the lock, so a listener must not
        // add or remove switch listeners from inside its callback.
        synchronized (switchListeners) {
            final Iterator<SoftReference<SwitchListener>> iterator = switchListeners.iterator();
            while (iterator.hasNext()) {
                SwitchListener ref = iterator.next().get();
                if (ref == null) {
                    iterator.remove();
                } else {
                    ref.onDanmakuSwitchChanged();
                }
            }
        }
    }

    public static void addSwitchListener(SwitchListener listener) {
        synchronized (switchListeners) {
            // A listener already present, compared by identity, is not added twice.
            final Iterator<SoftReference<SwitchListener>> iterator = switchListeners.iterator();
            while (iterator.hasNext()) {
                SwitchListener ref = iterator.next().get();
                if (ref == null) {
                    iterator.remove();
                } else if (ref == listener) {
                    return;
                }
            }
            switchListeners.add(new SoftReference<>(listener));
        }
    }

    public static void removeSwitchListener(SwitchListener listener) {
        synchronized (switchListeners) {
            // Stops at the first identity match, which is the only one given add's duplicate
            // check.
            final Iterator<SoftReference<SwitchListener>> iterator = switchListeners.iterator();
            while (iterator.hasNext()) {
                SwitchListener ref = iterator.next().get();
                if (ref == null) {
                    iterator.remove();
                } else if (ref == listener) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    public static void queryLikeStatus(BaseDanmaku danmaku, LikeCallback callback) {
        if (callback == null || danmaku == null) { return; }
        // A local hit answers true without a request. The answer is still posted to the main
        // looper, so the callback runs after this method returns.
        if (likedKeys.contains(buildLikeKey(danmaku))) {
            new Handler(Looper.getMainLooper()).post(() -> notifyLiked(callback));
            return;
        }

        // Only the callback is held softly. If it is collected before the response arrives, the
        // item's force-show flag is still set but nobody is called back.
        final SoftReference<LikeCallback> callbackRef = new SoftReference<>(callback);
        ApiRequests.getDanmakuExistLike(String.valueOf(danmaku.getSourceTime()), new MTarget<DanmakuExistLikeResponse>() {
            @Override
            public void onRequestSuccess(DanmakuExistLikeResponse response) {
                parseLikeResponse(response);
            }

            private void parseLikeResponse(DanmakuExistLikeResponse response) {
                // A missing or empty list, or a nonzero error code, ends without a callback; only
                // the first entry is read.
                if (response == null || response.getResponse() == null ||
                        response.getResponse().size() == 0 || response.getError_code() != 0) { return; }
                DanmakuExistLikeResponse.ResponseBean data = response.getResponse().get(0);
                if (data == null) { return; }
                // The server's answer is not added to likedKeys, so the next query asks again.
                danmaku.setForceShow(data.isLiked());
                LikeCallback cb = callbackRef.get();
                if (cb != null) {
                    cb.onCallback(data.isLiked());
                }
            }
        });
    }

    private static void notifyLiked(LikeCallback callback) {
        callback.onCallback(true);
    }

    private static String buildLikeKey(BaseDanmaku danmaku) {
        User user = AppCore.getInstance().getService(AccountManager.class).getActiveUser();
        // The key is uid_sourceTime when a user is active and the bare source time otherwise, so a
        // like marked while logged out is not found after login, and the reverse. For example, uid
        // 123 and source time 456 give "123_456".
        return user != null ? user.getUid() + "_" + danmaku.getSourceTime() : String.valueOf(danmaku.getSourceTime());
    }

    public static boolean isLiked(BaseDanmaku danmaku) {
        return likedKeys.contains(buildLikeKey(danmaku));
    }

    /**
     * After this, queryLikeStatus answers true for the item without a network call.
     */
    public static void markLiked(BaseDanmaku danmaku) {
        likedKeys.add(buildLikeKey(danmaku));
    }

    public static SpannableStringBuilder htmlToSpannable(String html) {
        // The raw text is HTML-escaped before HtmlHelper builds markup from it, and Html.fromHtml
        // resolves images through HtmlHelper's image getter.
        Spanned spanned = html(TextUtils.htmlEncode(html));
        int len = spanned.length();
        ImageSpan[] spans = spanned.getSpans(0, len, ImageSpan.class);
        for (ImageSpan image_span : spans) {
            int start = spanned.getSpanStart(image_span);
            int end = spanned.getSpanEnd(image_span);
            Drawable drawable = image_span.getDrawable();
            String source = image_span.getSource();
            EmojiSpan emoji_span = new EmojiSpan(drawable, source, DynamicDrawableSpan.ALIGN_BASELINE);
            // The cast relies on Html.fromHtml returning a SpannableStringBuilder. Each ImageSpan
            // is swapped in place for a baseline-aligned EmojiSpan over the same range, keeping
            // its drawable and source.
            SpannableStringBuilder builder = (SpannableStringBuilder) spanned;
            builder.setSpan(emoji_span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.removeSpan(image_span);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(spanned);
        return ssb;
    }

    private static Spanned html(String html) {
        return Html.fromHtml(HtmlHelper.toHtml(html), HtmlHelper.getImageGetter(), null);
    }

    /**
     * Keep a strong reference to a registered listener elsewhere, since the registry holds it only
     * softly and drops it once it is cleared.
     */
    public interface SwitchListener {
        void onDanmakuSwitchChanged();
    }

    public interface LikeCallback {
        void onCallback(boolean like);
    }
}
