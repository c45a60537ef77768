/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its SpannedCacheStuffer, the
 * renderer that measures and draws an item's text, under the shrunken names the app overrides. */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.d;

public class i {

    /** measure */
    public void a(d danmaku, TextPaint paint, boolean fromWorkerThread) {
        String text = danmaku.s == null ? "" : danmaku.s.toString();
        danmaku.F = paint.measureText(text) + 2 * danmaku.D;
        Paint.FontMetrics fm = paint.getFontMetrics();
        danmaku.G = fm.descent - fm.ascent + 2 * danmaku.D;
    }

    /** drawStroke */
    public void a(d danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        canvas.drawText(lineText, left, top, paint);
    }

    /** drawDanmaku */
    public void a(d danmaku, Canvas canvas, float left, float top, boolean fromWorkerThread,
            a_2.a_3 displayerConfig) {
        TextPaint paint = displayerConfig.getPaint(danmaku);
        a(danmaku, null, canvas, left + danmaku.D, top + danmaku.D - paint.ascent(), paint, fromWorkerThread);
    }

    /** drawText */
    public void a(d danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint,
            boolean fromWorkerThread) {
        String text = lineText != null ? lineText : (danmaku.s == null ? "" : danmaku.s.toString());
        canvas.drawText(text, left, top, paint);
    }

    /** clearCache */
    public void a(d danmaku) {
    }

    /** releaseResource */
    public void b(d danmaku) {
        danmaku.u = null;
    }
}
