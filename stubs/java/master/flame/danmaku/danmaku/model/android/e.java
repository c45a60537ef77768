/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its Danmakus, a list of items
 * kept in time order, under the shrunken name the app calls. */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.l;

public class e implements l {
    private final List<d> items = new ArrayList<>();

    @Override
    public d d() {
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public boolean e() {
        return items.isEmpty();
    }

    @Override
    public Collection<d> f() {
        return items;
    }

    @Override
    public boolean a(d item) {
        if (item == null || items.contains(item)) {
            return false;
        }
        int i = items.size();
        while (i > 0 && items.get(i - 1).D() > item.D()) {
            i--;
        }
        items.add(i, item);
        return true;
    }

    @Override
    public void a(c<d> consumer) {
        for (d item : new ArrayList<>(items)) {
            if (consumer.a(item) == ACTION_BREAK) {
                break;
            }
        }
    }

    public boolean remove(d item) {
        return items.remove(item);
    }

    public void clear() {
        items.clear();
    }
}
