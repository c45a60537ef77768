/* Stand-in for DanmakuFlameMaster's DanmakuView (not served on Maven Central), under the names and
 * shrunken names the app calls: a plain view that keeps the items it is given, runs a clock from
 * the play position it is started at, and lays the items out in rows and draws them by that time. */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.l;
import master.flame.danmaku.danmaku.model.m;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.e;

public class DanmakuView extends View implements f {
    private final DanmakuTimer timer = new DanmakuTimer();
    private final e items = new e();
    private e visibleItems = new e();
    private final master.flame.danmaku.danmaku.model.android.a_2.a_3 config =
            new master.flame.danmaku.danmaku.model.android.a_2.a_3();
    private DanmakuContext context;
    private boolean prepared;
    private boolean started;
    private boolean paused = true;
    private boolean drawingCache;
    private long basePosition;
    private long baseUptime;
    private float xOff;
    private float yOff;

    private final m displayer = new m() {
        @Override
        public int d() {
            return getWidth();
        }

        @Override
        public void measure(d danmaku) {
            context.renderer.a(danmaku, config.getPaint(danmaku), false);
        }
    };

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** prepare */
    public void a(a_2 parser, DanmakuContext context) {
        this.context = context;
        context.register(this);
        l parsed = parser.getDanmakus();
        if (parsed != null) {
            for (d item : parsed.f()) {
                b(item);
            }
        }
        prepared = true;
    }

    /** enableDanmakuDrawingCache */
    public void b(boolean enabled) {
        // The flag is only stored and nothing reads it, so no drawing cache is built, unlike the
        // library's DanmakuView, where enabling it makes items draw from cached bitmaps.
        drawingCache = enabled;
    }

    public boolean i() {
        return prepared;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    /** start */
    public void i_() {
        a(0L);
    }

    /** start at a play position */
    public void a(long position) {
        basePosition = position;
        baseUptime = SystemClock.uptimeMillis();
        timer.a = position;
        started = true;
        paused = false;
        postInvalidateOnAnimation();
    }

    public void k() {
        pause();
    }

    @Override
    public void pause() {
        if (!paused) {
            basePosition = getCurrentTime();
            paused = true;
        }
    }

    public void l() {
        resume();
    }

    @Override
    public void resume() {
        if (paused && started) {
            baseUptime = SystemClock.uptimeMillis();
            paused = false;
            postInvalidateOnAnimation();
        }
    }

    public boolean m() {
        return isPaused();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /** release */
    public void g() {
        pause();
        started = false;
        prepared = false;
        items.clear();
        visibleItems = new e();
        invalidate();
    }

    /** removeAllDanmakus */
    public void a(boolean clearOnScreen) {
        items.clear();
        if (clearOnScreen) {
            visibleItems = new e();
        }
        invalidate();
    }

    /** addDanmaku */
    public void b(d item) {
        if (item != null) {
            item.T = timer;
            items.a(item);
            postInvalidate();
        }
    }

    /** invalidateDanmaku */
    public void a(d item, boolean remeasure) {
        if (item != null && remeasure) {
            item.F = -1;
            item.G = -1;
        }
        postInvalidate();
    }

    @Override
    public long getCurrentTime() {
        return paused ? basePosition : basePosition + SystemClock.uptimeMillis() - baseUptime;
    }

    public l getCurrentVisibleDanmakus() {
        return visibleItems;
    }

    public float getXOff() {
        return xOff;
    }

    public float getYOff() {
        return yOff;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || context == null) {
            return;
        }
        long now = getCurrentTime();
        timer.a = now;
        e shown = new e();
        List<float[]> rowEnds = new ArrayList<>();
        for (d item : new ArrayList<>(items.f())) {
            if (item.T == null) {
                item.T = timer;
            }
            if (!item.s()) {
                item.a(displayer, false);
            }
            if (item.a(now) || context.fbDisabled && item.o() != d.TYPE_SCROLL_RL) {
                item.b(false);
                continue;
            }
            // Every item type shares one stack of rows counted from the top of the view, unlike
            // the library, which lays out scrolling, top and bottom items each with its own
            // retainer.
            float y = item.v() ? item.l() : findRow(item, now, rowEnds);
            if (y < 0) {
                continue;
            }
            item.a(displayer, 0, y);
            if (!item.v()) {
                continue;
            }
            context.renderer.a(item, canvas, item.k(), item.l(), false, config);
            shown.a(item);
            markRow(rowEnds, item);
        }
        visibleItems = shown;
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }

    /** The top of the first row whose last item has fully entered; -1 when every row is taken. */
    private float findRow(d item, long now, List<float[]> rowEnds) {
        float height = Math.max(item.G, 1);
        Integer lines = context.maxLines.get(item.o());
        int rows = (int) (getHeight() / height);
        if (lines != null && lines > 0) {
            rows = Math.min(rows, lines);
        }
        for (int row = 0; row < Math.max(rows, 1); row++) {
            float top = row * height;
            boolean free = true;
            for (float[] end : rowEnds) {
                if (end[0] < top + height && end[1] > top && end[2] > getWidth()) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return top;
            }
        }
        Boolean noOverlap = context.preventOverlapping.get(item.o());
        return item.E == 1 || noOverlap == null || !noOverlap ? 0 : -1;
    }

    private void markRow(List<float[]> rowEnds, d item) {
        rowEnds.add(new float[]{item.l(), item.n(), item.m()});
    }
}
