/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its DanmakuTimer, the play
 * time that the items read while they are laid out. */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    /** The current play time in ms. */
    public long a;
}
