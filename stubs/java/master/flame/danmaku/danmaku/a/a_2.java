/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its BaseDanmakuParser, under
 * the shrunken name the app calls: a() parses the source into the items the view starts with. */
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.l;

public abstract class a_2 {
    private l danmakus;

    protected abstract l a();

    public l getDanmakus() {
        if (danmakus == null) {
            danmakus = a();
        }
        return danmakus;
    }
}
