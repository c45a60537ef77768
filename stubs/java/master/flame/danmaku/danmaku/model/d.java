/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its BaseDanmaku, under the
 * shrunken names the app's items use. Called members only. */
package master.flame.danmaku.danmaku.model;

public abstract class d {
    /** TYPE_SCROLL_RL */
    public static final int TYPE_SCROLL_RL = 1;

    /** The text. */
    public CharSequence s;
    /** The renderer's cached layout. */
    public Object u;
    /** The text colour. */
    public int w = 0xFFFFFFFF;
    /** The text size in px. */
    public float B = 25f;
    /** Padding in px. */
    public int D;
    /** Priority: 1 is shown even where it overlaps. */
    public byte E;
    /** Visibility of the item after the last filter pass: -1 hidden. */
    public int C;
    /** The drawing cache. */
    public Object N;
    /** Measured width and height; -1 until measured. */
    public float F = -1;
    public float G = -1;
    /** The time the item runs on screen. */
    public g H;
    /** The play time of the view showing the item. */
    public DanmakuTimer T;
    /** Request flags: 1 measure again, 2 draw again. */
    public int Y;

    private long time;
    private boolean visible;

    /** The time the item enters, in ms of the video. */
    public long D() {
        return time;
    }

    public void f(long time) {
        this.time = time;
    }

    /** The time the item enters. */
    public long E() {
        return time;
    }

    public boolean v() {
        return visible;
    }

    public void b(boolean visible) {
        this.visible = visible;
    }

    /** Measured. */
    public boolean s() {
        return F >= 0 && G >= 0;
    }

    /** Outside its time window at currMS. */
    public boolean a(long currMS) {
        return T == null || H == null || currMS < E() || currMS - E() >= H.a;
    }

    public void a(m displayer, boolean remeasure) {
        displayer.measure(this);
    }

    public abstract void a(m displayer, float x, float y);

    public abstract float[] b(m displayer, long time);

    public abstract float k();

    public abstract float l();

    public abstract float m();

    public abstract float n();

    public abstract int o();

    public float getTop() {
        return l();
    }

    public float getBottom() {
        return n();
    }
}
