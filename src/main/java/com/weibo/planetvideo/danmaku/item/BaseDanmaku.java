/*
 * Scrolling danmaku item: it turns HTML text into a display span, optionally prefixed with a hot
 * icon, derives its speed from its width and font size, and places itself from the time T.a
 * relative to E(). a(m, boolean) sets distance and then speed, so it must run before positions
 * mean anything. The a(long) override watches the open window (0, H.a) and fires onEnter or onExit
 * once per crossing. onEnter may attach the shared header state and hold the item at -F while a
 * header is showing. The listener is called on enter, exit and release.
 */
package com.weibo.planetvideo.danmaku.item;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.DanmakuActionListener;
import com.weibo.planetvideo.danmaku.DanmakuConfig;
import com.weibo.planetvideo.danmaku.DanmakuImageSpan;
import com.weibo.planetvideo.danmaku.DanmakuLogger;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.system.PlanetApplication;

import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.g;
import master.flame.danmaku.danmaku.model.m;

/**
 * 描述：基本弹幕
 */
public class BaseDanmaku extends d {

    private Pattern newlinePattern = Pattern.compile("(\r\n|\r|\n|\n\r)");

    protected float scale = 1F; // 弹幕缩放
    protected float positionX = 0.0F; // 弹幕位置 X轴
    /**
     * Starts at -1 and is set from extraST only when a(m, float, float) finds the item in its
     * window while v() is false, so the item keeps its row once placed.
     */
    protected float positionY = -1.0F; // 弹幕位置 Y轴
    private float speed; // 弹幕速度 px/ms
    protected float distance; // 弹幕跑完全程所需要的距离
    protected boolean entered; // 弹幕是否进入视频区

    // 头条
    public HeaderDanmakuHelper.HeaderDanmakuState headerState;
    /**
     * Set in onEnter when the shared header state needs the header shown and cleared in onExit;
     * while it is set, computePositionX returns -F.
     */
    private boolean headerHold; // 弹幕是否被头条占着

    public boolean pinned;

    protected boolean inWindow; // 弹幕是否在有效窗口内
    public String itemId; // 视频ID
    public String videoKey; // 播放器标记VideoKey
    public long index;

    protected DanmakuActionListener listener;
    private long sourceTime; // 弹幕源时间

    protected float minSpeed;
    protected float maxSpeed;

    protected long lastTime;
    private DanmakuDelay delay;

    private CharSequence displayText, originalText;
    private float[] bounds = null;
    /**
     * Negative means unset, and getDisplayCount reports it as 0.
     */
    private long displayCount = -1;
    private boolean forceShow;
    private int hotLevel;
    private boolean released; // 标记是否释放

    /**
     * The font size comes from the delay's enter value in px, which also seeds minSpeed and
     * maxSpeed through setFontSize.
     */
    public BaseDanmaku(DanmakuDelay delay) {
        this.delay = delay;
        D = DeviceUtils.dpToPx(1);
        w = -1;

        setFontSize(delay.getEnterDelay());
        H = new g(-1);
    }

    /**
     * originalText keeps the raw input, displayText the converted span and s the version shown, so
     * setHotLevel must run before this call for the icon to appear. Exceptions are printed and
     * swallowed, which can leave originalText updated while the other two keep their old values.
     */
    public void setText(CharSequence text) {
        try {
            // 这里判断是否有热门icon
            originalText = text;
            displayText = DanmakuUtils.htmlToSpannable(String.valueOf(text));
            this.s = hotLevel > 0 ? withHotIcon((SpannableStringBuilder) this.displayText) : this.displayText;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only level 1 adds an icon; empty text and other levels come back unchanged. The image span
     * covers indices 0 to 6, the length of "[fire]", and the alpha is 255 × 0.6824 = 174 after
     * truncation.
     */
    private CharSequence withHotIcon(SpannableStringBuilder ssb) {
        if (ssb == null || ssb.length() <= 0) {
            return ssb;
        }
        if (hotLevel == 1) {
            // 在文本前加上热门Icon
            SpannableStringBuilder builder = new SpannableStringBuilder("[fire]");
            builder.append(ssb);
            Drawable drawable = PlanetApplication.getApp().getResources().getDrawable(R.drawable.danmaku_icon_hot);
            drawable.setAlpha((int) (255 * 0.6824F));
            builder.setSpan(new DanmakuImageSpan(drawable, delay.getEnterDelay(), 1), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return builder;
        }
        return ssb;
    }

    public CharSequence getOriginalText() {
        return this.originalText;
    }

    public CharSequence getDisplayText() {
        return this.displayText;
    }

    public void setFontSize(int fontSize) {
        this.B = fontSize;
        this.minSpeed = (B * 4.5f) / DanmakuConfig.baseSpeed;
        this.maxSpeed = (B * 10.0f) / DanmakuConfig.baseSpeed;
    }

    public void setWidth(int width) {
        this.F = width;
    }

    public void setHeight(int height) {
        this.G = height;
    }

    public void setSourceTime(long sourceTime) {
        this.sourceTime = sourceTime;
    }

    public long getSourceTime() {
        return sourceTime;
    }

    /**
     * One is added only when the item is liked and not forced to show; e.g. displayCount -1, liked
     * and not forced gives 0 + 1 = 1.
     */
    public long getDisplayCount() {
        long count = displayCount < 0 ? 0 : displayCount;
        return (forceShow || !DanmakuUtils.isLiked(this)) ? count : count + 1;
    }

    public boolean isShowing() {
        return forceShow || DanmakuUtils.isLiked(this);
    }

    public void setDisplayCount(long displayCount) {
        this.displayCount = displayCount;
    }

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public DanmakuDelay getDelay() {
        return delay;
    }

    /**
     * 计算弹幕坐标, 结果见 {@link #k()} {@link #l()}
     */
    @Override
    public void a(m disp, float willHitInDuration, float extraST) {
        // 确保弹幕已经设置基本数据
        if (this.T == null) {
            b(false);
            return;
        }

        // Speed is recomputed when the global scale differs from the one last applied and v()
        // holds.
        if (DanmakuConfig.scale != this.scale && v()) {
            refreshScale();
        }

        long thisTime = this.T.a;
        long deltaTime = thisTime - E();

        if (deltaTime > 0 && deltaTime < H.a) {
            // 弹幕仍然在屏幕内
            this.positionX = computePositionX(disp, thisTime);
            // 弹幕尚未显示时才更新弹幕y轴位置
            if (!v()) {
                this.positionY = extraST;
                b(true);
            }
            lastTime = thisTime;
        } else {
            lastTime = thisTime;
            b(false);
        }
    }

    /**
     * 根据时间计算弹幕X坐标, 被头条占着或已跑完时返回 -F
     */
    protected float computePositionX(m disp, long changedTime) {
        if (headerHold) {
            return -F;
        }
        long deltaTime = changedTime - this.E();
        if (deltaTime >= H.a) {
            return -F;
        }
        return disp.d() - deltaTime * getSpeed();
    }

    /**
     * 根据时间返回弹幕边界
     */
    @Override
    public float[] b(m disp, long nowMS) {
        if (!s()) {
            return null;
        }
        // 没有设置边界的情况下才会新建数组，复用数组。
        float nowX = computePositionX(disp, nowMS);
        if (this.bounds == null) {
            this.bounds = new float[4];
        }
        this.bounds[0] = nowX;
        this.bounds[1] = positionY;
        this.bounds[2] = nowX + F;
        this.bounds[3] = positionY + G;
        return this.bounds;
    }

    @Override
    public float k() {
        return positionX;
    }

    @Override
    public float l() {
        return positionY;
    }

    @Override
    public float m() {
        return positionX + F;
    }

    @Override
    public float n() {
        return positionY + G;
    }

    @Override
    public int o() {
        return 1;
    }

    public void setListener(DanmakuActionListener listener) {
        this.listener = listener;
    }

    /**
     * 弹幕速度, 距离除以时长
     */
    protected float getSpeed() {
        return speed;
    }

    /**
     * The header state is fetched only when both itemId and videoKey are set, and once attached it
     * is kept for later entries.
     */
    protected void onEnter() {
        entered = true;
        if (DanmakuLogger.debugEnabled) {
            log("onDanmakuIn:" + this.s);
        }
        // 处理头条
        if (headerState == null && !TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(videoKey)) {
            headerState = HeaderDanmakuHelper.getState(itemId, videoKey);
        }
        if (headerState != null) {
            if (DanmakuLogger.debugEnabled) {
                log("onDanmakuIn state:" + headerState.toString());
            }
            if (headerState.needsHeaderShow()) {
                headerHold = true;
            }
        } else {
            if (DanmakuLogger.debugEnabled) {
                log("onDanmakuIn state:" + headerState);
            }
        }
        if (listener != null) {
            listener.onLike(this);
        }
    }

    /**
     * 生命周期：在屏幕内->离开屏幕
     */
    protected void onExit() {
        entered = false;
        if (DanmakuLogger.debugEnabled) {
            log("onDanmakuOut:" + this.s);
        }
        if (headerHold) {
            headerHold = false;
        }
        if (listener != null) {
            listener.onReport(this);
        }
    }

    // 这里重写判断弹幕是否在可视区判断逻辑
    @Override
    public boolean a(long currMS) {
        // While H.a is -1, no callbacks fire and the result is false. inWindow makes the window
        // test act on edges, so onEnter and onExit run once per crossing, not on every frame.
        if (H.a == -1) {
            return false;
        }
        boolean visible = super.a(currMS);
        long currentTime = T.a;
        long spentTime = currentTime - E();
        if (spentTime > 0 && spentTime < H.a) {
            if (!inWindow) {
                inWindow = true;
                onEnter();
            }
        } else {
            if (inWindow) {
                inWindow = false;
                onExit();
            }
        }
        return visible;
    }

    @Override
    public void a(m disp, boolean remeasure) {
        // distance spans disp.d() plus the item's own width F, which is why speed can only be
        // derived after this call.
        super.a(disp, remeasure);
        distance = disp.d() + F;
        refreshScale();
    }

    protected void refreshScale() {
        scale = DanmakuConfig.scale;
        computeSpeed();
    }

    protected void computeSpeed() {
        float mSpeed;
        // level is the width in units of the enter delay; e.g. F = 200 px with a 10 px delay gives
        // level 20, so the speed is minSpeed plus 16/26 of the range, truncated to a whole number.
        int level = (int) (F / delay.getEnterDelay());
        if (level <= 4) {
            mSpeed = this.minSpeed;
        } else if (level <= 30) {
            mSpeed = (int) (this.minSpeed + (((float) level - 4.0F) / 26.0F) * (this.maxSpeed - this.minSpeed));
        } else {
            mSpeed = this.maxSpeed;
        }
        float f = DanmakuConfig.scale / DanmakuConfig.baseSpeed;
        H.a(f);
        H.a((long) (distance / mSpeed * 1000));
        speed = distance / H.a;
    }

    /**
     * 释放弹幕
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        f(-60000);
        if (listener != null) {
            listener.onShare(this);
        }
    }

    private void log(String message) {
        DanmakuLogger.log("WeiboDanmaku", message);
    }

    public void setHotLevel(int level) {
        hotLevel = level;
    }
}
