/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its IDanmakuView, under the
 * shrunken name the app calls. */
package master.flame.danmaku.a;

public interface f {
    boolean isPrepared();

    boolean isPaused();

    void pause();

    void resume();

    long getCurrentTime();
}
