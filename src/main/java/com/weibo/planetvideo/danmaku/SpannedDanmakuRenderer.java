/*
 * Measures and draws items whose text in s is Spanned by way of an Android StaticLayout, and
 * leaves other items to the superclass. The measuring a sizes the layout to the text's desired
 * width, stores its size on the item and caches it in u behind a SoftReference. The drawing a
 * reuses that cache, rebuilds it when it was collected or when flag bits in Y ask, and paints it
 * twice. The single-argument a and b clear the cached reference.
 */
package com.weibo.planetvideo.danmaku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.weibo.planetvideo.danmaku.item.BaseDanmaku;
import com.weibo.planetvideo.framework.utils.DeviceUtils;

import java.lang.ref.SoftReference;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.android.i;

/*
 * A Danmaku drawer supports Spanned text
 * */
public class SpannedDanmakuRenderer extends i {
    private Paint mStrokePaint;

    public SpannedDanmakuRenderer() {
        mStrokePaint = new Paint();
        mStrokePaint.setColor(Color.BLACK);
        mStrokePaint.setStrokeWidth(4);
        mStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mStrokePaint.setAntiAlias(true);
    }

    @Override
    public void a(d danmaku, TextPaint paint, boolean fromWorkerThread) {
        if (danmaku.s instanceof Spanned) {
            final CharSequence text = danmaku.s;
            if (text == null) {
                super.a(danmaku, paint, fromWorkerThread);
            } else {
                // Takes the ceiling of the desired width, so a line that fits is not wrapped; for
                // example, 120.3px gives a 121px layout.
                int lineWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(danmaku.s, paint));
                StaticLayout staticLayout = new StaticLayout(
                        text, paint, lineWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
                if (danmaku instanceof BaseDanmaku) {
                    BaseDanmaku baseDanmaku = (BaseDanmaku) danmaku;
                    baseDanmaku.setWidth(staticLayout.getWidth());
                    // A BaseDanmaku with a delay takes its height from the delay's exit delay, not
                    // from the layout; only items without a delay use the layout height.
                    if (baseDanmaku.getDelay() != null) {
                        baseDanmaku.setHeight(baseDanmaku.getDelay().getExitDelay());
                    } else {
                        baseDanmaku.setHeight(staticLayout.getHeight());
                    }
                } else {
                    danmaku.F = staticLayout.getWidth();
                    danmaku.G = staticLayout.getHeight();
                }
                // Held softly so memory pressure can drop it; the draw path rebuilds it when get()
                // returns null.
                danmaku.u = new SoftReference<StaticLayout>(staticLayout);
            }
        } else {
            super.a(danmaku, paint, fromWorkerThread);
        }
    }

    @Override
    public void a(d danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        // no separate stroke pass: the text drawing below paints the outline itself
    }

    @Override
    public void a(d danmaku, Canvas canvas, float left, float top, boolean fromWorkerThread,
            master.flame.danmaku.danmaku.model.android.a_2.a_3 displayerConfig) {
        super.a(danmaku, canvas, left, top, fromWorkerThread, displayerConfig);
    }

    @Override
    public void a(d danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread) {
        if (danmaku.u == null) {
            super.a(danmaku, lineText, canvas, left, top, paint, fromWorkerThread);
            return;
        }
        StaticLayout staticLayout = (StaticLayout) ((SoftReference) danmaku.u).get();
        // flag bit 1: re-measure requested, flag bit 2: layout rebuild requested
        boolean requestMeasure = (danmaku.Y & 1) != 0;
        boolean requestInvalidate = (danmaku.Y & 2) != 0;
        // A collected layout is rebuilt even with no flag set, at the stored width F unless bit 1
        // asks for re-measuring.
        if (requestInvalidate || staticLayout == null) {
            if (requestInvalidate) {
                // Bit 2 is cleared before the null-text check, so a request on an item with no
                // text is consumed without drawing.
                danmaku.Y = danmaku.Y & (~2);
            }
            if (danmaku.s == null) {
                return;
            }
            if (requestMeasure) {
                int lineWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(danmaku.s, paint));
                staticLayout = new StaticLayout(
                        danmaku.s, paint, lineWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
                if (danmaku instanceof BaseDanmaku) {
                    BaseDanmaku baseDanmaku = (BaseDanmaku) danmaku;
                    baseDanmaku.setWidth(staticLayout.getWidth());
                    if (baseDanmaku.getDelay() != null) {
                        baseDanmaku.setHeight(baseDanmaku.getDelay().getExitDelay());
                    } else {
                        baseDanmaku.setHeight(staticLayout.getHeight());
                    }
                } else {
                    danmaku.F = staticLayout.getWidth();
                    danmaku.G = staticLayout.getHeight();
                }
                danmaku.Y = danmaku.Y & (~1);
            } else {
                // Reuses the width in F, so text that got wider since the last measure will wrap.
                staticLayout = new StaticLayout(
                        danmaku.s, paint, (int) danmaku.F, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            }
            danmaku.u = new SoftReference<StaticLayout>(staticLayout);
        }
        boolean canvasSave = false;
        // Places the layout's top at top plus the paint's ascent, which is negative, and pinned
        // BaseDanmaku items rise 2dp more. The canvas is saved only when it is translated.
        if (left != 0 && top != 0) {
            canvas.save();
            canvasSave = true;
            canvas.translate(left, top + paint.ascent());
            if (danmaku instanceof BaseDanmaku) {
                if (((BaseDanmaku) danmaku).pinned) {
                    canvas.translate(0, -DeviceUtils.dpToPx(2));
                }
            }
        }
        // Two passes over one layout: a 5px black stroke at alpha 128 outlines the glyphs, then a
        // fill in w draws them on top. The paint stays in fill mode afterwards.
        paint.setColor(Color.argb(128, 0, 0, 0));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        staticLayout.draw(canvas);
        paint.setColor(danmaku.w);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        staticLayout.draw(canvas);
        if (canvasSave) {
            canvas.restore();
        }
    }

    @Override
    public void a(d danmaku) {
        super.a(danmaku);
        // Clears the reference itself, so the next draw has to rebuild the layout.
        if (danmaku.u instanceof SoftReference) {
            ((SoftReference) danmaku.u).clear();
        }
    }

    @Override
    public void b(d danmaku) {
        a(danmaku);
        super.b(danmaku);
    }
}
