/* Stand-in for DanmakuFlameMaster (not served on Maven Central): its AndroidDisplayer, under the
 * shrunken name the app calls; a_3 is its DisplayerConfig, the paint the items are drawn with. */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.d;

public class a_2 {

    public static class a_3 {
        private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        public TextPaint getPaint(d danmaku) {
            paint.setTextSize(danmaku.B);
            paint.setColor(danmaku.w);
            paint.setStyle(Paint.Style.FILL);
            return paint;
        }
    }
}
