/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its IDisplayer, under the
 * shrunken name the app calls. Called members only, and the measuring an item asks of it. */
package master.flame.danmaku.danmaku.model;

public interface m {
    /** The width of the drawing area. */
    int d();

    /** Measures the item's text: sets its width F and height G. */
    void measure(d danmaku);
}
