/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its Duration, under the shrunken
 * name the app calls. Called members only. */
package master.flame.danmaku.danmaku.model;

public class g {
    /** The duration in ms: the initial duration times the factor. */
    public long a;
    private long initial;
    private float factor = 1f;

    public g(long initial) {
        this.initial = initial;
        this.a = initial;
    }

    public void a(float factor) {
        this.factor = factor;
        a = (long) (initial * factor);
    }

    public void a(long initial) {
        this.initial = initial;
        a = (long) (initial * factor);
    }
}
