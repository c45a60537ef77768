/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its DanmakuContext, the
 * settings of a danmaku view, under the shrunken names the app calls. Called members only. */
package master.flame.danmaku.danmaku.model.android;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DanmakuContext {
    public i renderer = new i();
    public float scrollSpeedFactor = 1f;
    public boolean duplicateMergingEnabled;
    public boolean fbDisabled;
    public int style;
    public float[] styleValues;
    public final Map<Integer, Integer> maxLines = new HashMap<>();
    public final Map<Integer, Boolean> preventOverlapping = new HashMap<>();
    private final List<View> views = new ArrayList<>();

    /** create */
    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    /** setFBDanmakuVisibility */
    public DanmakuContext b(boolean visible) {
        fbDisabled = !visible;
        return changed();
    }

    /** setScrollSpeedFactor */
    public DanmakuContext b(float factor) {
        scrollSpeedFactor = factor;
        return changed();
    }

    /** setDuplicateMergingEnabled */
    public DanmakuContext a(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return changed();
    }

    /** setMaximumLines: type to its number of lines */
    public DanmakuContext a(Map<Integer, Integer> lines) {
        maxLines.clear();
        if (lines != null) {
            maxLines.putAll(lines);
        }
        return changed();
    }

    /** setDanmakuStyle */
    public DanmakuContext a(int style, float... values) {
        this.style = style;
        this.styleValues = values;
        return changed();
    }

    /** setCacheStuffer */
    public DanmakuContext a(i renderer, Object proxy) {
        this.renderer = renderer != null ? renderer : new i();
        return changed();
    }

    /** preventOverlapping: type to true */
    public DanmakuContext b(Map<Integer, Boolean> overlapping) {
        preventOverlapping.clear();
        if (overlapping != null) {
            preventOverlapping.putAll(overlapping);
        }
        return changed();
    }

    /** unregisterAllConfigChangedCallbacks */
    public void h() {
        views.clear();
    }

    public void register(View view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * A setting takes effect here only by redrawing the views passed to register, unlike the
     * library's DanmakuContext, which notifies its config-changed callbacks and updates its
     * filters and displayer.
     */
    private DanmakuContext changed() {
        for (View view : views) {
            view.postInvalidate();
        }
        return this;
    }
}
