/*
 * DanmakuView that reports taps on items to an OnDanmakuClickListener, can be told to ignore
 * setAlpha, and logs start calls when danmaku debugging is on. On ACTION_DOWN it collects the
 * visible items whose bounds overlap a box around the touch point. It then offers the item
 * returned by d() of that collection to the listener if it is a BaseDanmaku.
 */
package com.weibo.planetvideo.danmaku;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weibo.planetvideo.danmaku.item.BaseDanmaku;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.l;
import master.flame.danmaku.danmaku.model.android.e;
import master.flame.danmaku.ui.widget.DanmakuView;

public class WeiboDanmakuView extends DanmakuView {
    public interface OnDanmakuClickListener {
        boolean onDanmakuClicked(BaseDanmaku danmaku);
    }

    private final RectF hitRect = new RectF();
    private OnDanmakuClickListener clickListener;
    /**
     * Set on ACTION_DOWN and kept for the rest of the gesture, so the listener's answer to the
     * down also decides whether later move and up events are consumed.
     */
    private boolean consumedTouch;
    /**
     * When true, setAlpha calls are dropped entirely and the view keeps its current alpha.
     */
    private boolean preventSetAlpha;

    public WeiboDanmakuView(Context context) {
        this(context, null);
    }

    public WeiboDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWeiboDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void i_() {
        super.i_();
        if (DanmakuLogger.debugEnabled) {
            log("start");
        }
    }

    @Override
    public void a(long startPosition) {
        super.a(startPosition);
        if (DanmakuLogger.debugEnabled) {
            log("start:" + startPosition);
        }
    }

    public void setPreventSetAlpha(boolean preventSetAlpha) {
        this.preventSetAlpha = preventSetAlpha;
    }

    @Override
    public void setAlpha(float alpha) {
        if (preventSetAlpha) {
            return;
        }
        super.setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            consumedTouch = false;
            float x = event.getX();
            float y = event.getY();
            l danmakus = findDanmakuAt(x, y);
            if (danmakus != null) {
                d danmaku = danmakus.d();
                if (danmaku instanceof BaseDanmaku) {
                    OnDanmakuClickListener listener = clickListener;
                    if (listener != null) {
                        BaseDanmaku baseDanmaku = (BaseDanmaku) danmaku;
                        consumedTouch = listener.onDanmakuClicked(baseDanmaku);
                    }
                }
            }
        }
        // The non-short-circuit OR makes super.onTouchEvent run even when the listener consumed
        // the touch.
        return consumedTouch | super.onTouchEvent(event);
    }

    private l findDanmakuAt(float x, float y) {
        l danmakus = new e();
        final RectF rect = hitRect;
        rect.setEmpty();
        l visibleDanmakus = getCurrentVisibleDanmakus();
        if (visibleDanmakus != null && !visibleDanmakus.e()) {
            visibleDanmakus.a(new l.c<d>() {
                @Override
                public int a(d d) {
                    if (d != null) {
                        rect.set(d.k(), d.l(), d.m(), d.n());
                        // intersect also overwrites rect with the overlap, and rect is set again
                        // for each item. The touch box is 2·getXOff() wide and 2·getYOff() tall,
                        // centred on the touch point; for example, x=100 with an offset of 10
                        // tests 90..110.
                        if (rect.intersect(x - getXOff(), y - getYOff(), x + getXOff(), y + getYOff())) {
                            danmakus.a(d);
                        }
                    }
                    return 0;
                }
            });
        }
        return danmakus;
    }

    private void log(String s) {
        DanmakuLogger.log("WeiboDanmakuView", s);
    }
}
