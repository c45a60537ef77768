/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its IDanmakus, under the
 * shrunken names the app calls (first d(), isEmpty e(), getCollection f(), addItem a(d),
 * forEach a(c)). */
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface l {
    int ACTION_CONTINUE = 0;
    int ACTION_BREAK = 1;

    d d();

    boolean e();

    Collection<d> f();

    boolean a(d item);

    void a(c<d> consumer);

    /** Consumer: a(item) returns ACTION_CONTINUE or ACTION_BREAK. */
    abstract class c<T> {
        public abstract int a(T t);
    }
}
