/*
 * Gathers timing and frame-drop figures for one render session and turns them into a flat map for
 * logging. The expected order is reset, then for each frame markRenderStart, markDisplayStart and
 * onFrameRendered, then computeSummary, and then getResult. Camera drop samples and render drop
 * samples are matched by timestamps no more than 15 apart, and matched pairs are removed from both
 * lists. computeSummary exports every @LogField field through LogHelper.toFieldMap, merged with
 * per-effect figures.
 */
package com.sina.weibo.camerakit.effectfilter;

import android.text.TextUtils;

import com.sina.weibo.camerakit.capture.WBCameraLogModel;
import com.sina.weibo.camerakit.effectfilter.statistics.FrameTimer;
import com.sina.weibo.camerakit.utils.LogField;
import com.sina.weibo.camerakit.utils.LogHelper;
import com.sina.weibo.camerakit.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WBGLRenderModel {

    /**
     * Rebuilt as a new map by each computeSummary call; getResult hands out that map itself.
     */
    private HashMap<String, Object> renderResult = new HashMap<>();

    @LogField
    private long render_init_source_time;

    @LogField
    private long render_init_time;
    @LogField
    private long render_start_time;
    @LogField
    private long render_duration;
    @LogField
    private long render_total_duration;
    @LogField
    private long render_end_time;
    @LogField
    private long render_firstframe;
    @LogField
    private int render_frame_lag_count;
    @LogField
    private int render_framerate;
    @LogField
    private float render_framerate_f;
    @LogField
    private int render_frameinterval;
    @LogField
    private int render_frame_count;
    @LogField
    private int camera_frame_lost;
    @LogField
    private int render_frame_lost;
    @LogField
    private long max_render_total_duration;
    @LogField
    private long max_render_display_duration;
    @LogField
    private float max_render_display_usage;
    @LogField
    private long max_render_getframe_duration;
    @LogField
    private long render_getframe_lag_count;
    @LogField
    private float render_average_frame_time;
    @LogField
    private float display_average_frame_time;
    private long lastFrameStartTime;
    private long lastDisplayTime;
    private long displayTotalTime;

    /**
     * Comma-separated zero-based indexes of frames slower than 33 ms, for example "0,2".
     */
    @LogField
    private String render_frame_lag_index = "";

    /**
     * -1 means no frame has been measured yet.
     */
    @LogField
    private int max_render_index = -1;

    @LogField
    private String render_drop_indexs = "";

    @LogField
    private String camera_drop_indexs = "";

    /**
     * Counts frames from onFrameRendered; reset sets it back to 0.
     */
    public AtomicInteger frameCounter = new AtomicInteger();

    private HashMap<String, Object> effectStats = new HashMap<>();

    private HashMap<String, Object> effectLogs = new HashMap<>();

    private List<WBCameraLogModel.FrameSample> cameraDropFrames = new ArrayList<>();

    private List<WBCameraLogModel.FrameSample> renderDropFrames = new ArrayList<>();

    /**
     * Only the first call after reset sets the session start; every call restarts the timer for
     * the current frame.
     */
    public void markRenderStart() {
        if (this.render_start_time == 0) {
            this.render_start_time = System.currentTimeMillis();
        }
        lastFrameStartTime = System.currentTimeMillis();
    }

    public synchronized void onFrameRendered(List<WBEffect> effectList, WBEffect currentFullFrameBlend, WBEffectFrame frameBuffer) {

        // Ignored until markRenderStart has run after reset.
        if (render_start_time == 0 || lastFrameStartTime == 0) {
            return;
        }
        frameCounter.addAndGet(1);
        render_frame_count = frameCounter.get();
        // temp is this frame's render time since markRenderStart, displayTimeTemp is the time
        // since markDisplayStart, and tempCount is the frame's zero-based index.
        long temp = System.currentTimeMillis() - lastFrameStartTime;
        long displayTimeTemp = System.currentTimeMillis() - lastDisplayTime;
        int tempCount = render_frame_count - 1;

        if (temp > 0) {
            if (render_firstframe == 0) {
                // Time to the first frame is measured from the moment reset ran.
                render_firstframe = System.currentTimeMillis() - render_init_time;
            }
            // For example, a 40 ms third frame counts as a lag and appends index 2.
            if (temp > 33) {
                render_frame_lag_count++;
                String lagIndexHead = TextUtils.isEmpty(render_frame_lag_index) ? "" : ",";
                render_frame_lag_index += lagIndexHead + tempCount;
            }
            // A new slowest frame replaces the earlier record. With 40 ms in total and 20 ms of
            // display time, the usage is 0.5, and the per-effect timings are rebuilt for this
            // frame only.
            if (temp > max_render_total_duration) {
                max_render_total_duration = temp;
                max_render_index = tempCount;
                max_render_display_duration = displayTimeTemp;
                max_render_display_usage = ThreadUtils.roundToThousandth((float) displayTimeTemp / max_render_total_duration);
                effectStats.clear();
                if (effectList != null && effectList.size() > 0) {
                    for (WBEffect effect : effectList) {
                        float fEffectTime = ThreadUtils.roundToThousandth((float) effect.getStatistics().getRender_curr_frame_time());
                        String effectId = effect.getIdString();
                        effectStats.put("max_render_effect_" + effectId + "_duration", fEffectTime);
                        effectStats.put("max_render_effect_" + effectId + "_usage", ThreadUtils.roundToThousandth(fEffectTime / max_render_total_duration));
                        if (effect.getStatistics() instanceof FrameTimer && effectId.contains("sensear")) {
                            effectStats.put("max_render_effect_" + effectId + "_sense_duration", ((FrameTimer) effect.getStatistics()).getTimestamp());
                        }
                    }
                }
            }
        }
        // Totals grow even for frames that took 0 ms; they feed the averages in computeSummary.
        render_duration += temp;
        displayTotalTime += displayTimeTemp;

        if (effectList != null && effectList.size() > 0) {
            // Later frames overwrite the same keys, so the map keeps the latest value for each
            // effect.
            effectLogs.putAll(LogHelper.effectStats(effectList));
        }

        if (currentFullFrameBlend != null) {
            effectLogs.putAll(LogHelper.effectStats(Collections.singletonList(currentFullFrameBlend)));
        }

        // A key frame is checked against the render drops. If one lies within 15 of it, that drop
        // is removed and the key frame is not kept; otherwise it is kept as a camera drop. For
        // example, a render drop at 1000 and a key frame at 1010 cancel each other.
        if (frameBuffer != null && frameBuffer.isKeyFrame()) {
            WBCameraLogModel.FrameSample keyFrame = new WBCameraLogModel.FrameSample();
            keyFrame.count = frameBuffer.getFrameIndex();
            keyFrame.timestamp = frameBuffer.getTimestamp();
            if (renderDropFrames.size() > 0) {
                boolean addable = true;
                Iterator<WBCameraLogModel.FrameSample> iterator = renderDropFrames.iterator();
                while (iterator.hasNext()) {
                    WBCameraLogModel.FrameSample renderFrame = iterator.next();
                    if (Math.abs(renderFrame.timestamp - keyFrame.timestamp) <= 15) {
                        addable = false;
                        iterator.remove();
                        break;
                    }
                }
                if (addable) {
                    cameraDropFrames.add(keyFrame);
                }
                // Removes pairs across both lists whose timestamps lie within 15; each render drop
                // removes at most one camera sample.
                if (cameraDropFrames.size() > 0) {
                    Iterator<WBCameraLogModel.FrameSample> iterator1 = renderDropFrames.iterator();
                    while (iterator1.hasNext()) {
                        WBCameraLogModel.FrameSample renderFrame = iterator1.next();
                        Iterator<WBCameraLogModel.FrameSample> iterator2 = cameraDropFrames.iterator();
                        while (iterator2.hasNext()) {
                            WBCameraLogModel.FrameSample camerFrame = iterator2.next();
                            if (Math.abs(renderFrame.timestamp - camerFrame.timestamp) <= 15) {
                                iterator2.remove();
                                iterator1.remove();
                                break;
                            }
                        }
                    }
                }
            } else {
                cameraDropFrames.add(keyFrame);
            }
        }
    }

    public void markDisplayStart() {
        lastDisplayTime = System.currentTimeMillis();
    }

    /**
     * Also restarts the first-frame clock by stamping render_init_time with the current time.
     * render_init_source_time and the last result map are left as they were.
     */
    public synchronized void reset() {
        lastFrameStartTime = 0;
        render_start_time = 0;
        render_end_time = 0;
        render_duration = 0;
        render_frame_lag_count = 0;
        render_firstframe = 0;
        render_framerate = 0;
        render_framerate_f = 0;
        render_frameinterval = 0;
        max_render_total_duration = 0;
        max_render_display_duration = 0;
        max_render_display_usage = 0;
        max_render_index = -1;
        display_average_frame_time = 0;
        displayTotalTime = 0;
        render_average_frame_time = 0;
        render_frame_lag_index = "";
        render_frame_count = 0;
        effectStats = new HashMap<>();
        effectLogs = new HashMap<>();
        frameCounter.set(0);
        render_init_time = System.currentTimeMillis();
        cameraDropFrames.clear();
        renderDropFrames.clear();
        render_frame_lost = 0;
        render_drop_indexs = "";
        camera_frame_lost = 0;
        camera_drop_indexs = "";
        max_render_getframe_duration = 0;
        render_getframe_lag_count = 0;
    }

    public synchronized void computeSummary() {

        this.renderResult = new HashMap<>();
        // Without a frame start, the session ends now; otherwise it ends at the start of the last
        // frame.
        render_end_time = lastFrameStartTime == 0 ? System.currentTimeMillis() : lastFrameStartTime;

        render_total_duration = render_start_time > 0 ? (render_end_time - render_start_time) : 0;
        if (render_total_duration < 0) {
            render_total_duration = 0;
        }
        render_frame_count = frameCounter.get();
        render_frame_lost = renderDropFrames.size();
        camera_frame_lost = cameraDropFrames.size();
        // Builds comma-separated lists of the indexes of the drops still unmatched.
        for (WBCameraLogModel.FrameSample drop : renderDropFrames) {
            String renderDropHead = TextUtils.isEmpty(render_drop_indexs) ? "" : ",";
            render_drop_indexs += renderDropHead + drop.count;
        }
        for (WBCameraLogModel.FrameSample drop : cameraDropFrames) {
            String cameraDropHead = TextUtils.isEmpty(camera_drop_indexs) ? "" : ",";
            camera_drop_indexs += cameraDropHead + drop.count;
        }

        if (render_frame_count > 0) {
            // For example, 10000 ms over 300 frames gives an interval of 33, which becomes 30
            // frames per second as an int and 30.303 as a float.
            render_frameinterval = (int) (((float) (render_end_time - render_start_time)) / render_frame_count);
        }

        if (render_frameinterval > 0) {
            render_framerate = 1000 / render_frameinterval;
            render_framerate_f = 1000 / ((float) render_frameinterval);
        }

        if (render_frame_count > 0) {
            render_average_frame_time = ThreadUtils.roundToThousandth(((float) render_duration) / render_frame_count);
            display_average_frame_time = ThreadUtils.roundToThousandth(((float) displayTotalTime) / render_frame_count);
        }

        // Effect timings and then effect logs are put after the fields, so on a key clash they
        // win.
        renderResult.putAll(LogHelper.toFieldMap(this));
        renderResult.putAll(effectStats);
        renderResult.putAll(effectLogs);
    }

    public synchronized HashMap<String, Object> getResult() {
        return renderResult;
    }

    /**
     * Replaces the camera drop list with a copy of the given frames.
     */
    public synchronized void setSamples(List<WBCameraLogModel.FrameSample> frames) {
        cameraDropFrames = new ArrayList<>(frames);
    }

    public synchronized void addRenderDropFrames(List<WBCameraLogModel.FrameSample> frames) {
        renderDropFrames.addAll(frames);
    }

    public void setRenderInitSourceTime(long render_inittime) {
        this.render_init_source_time = render_inittime;
    }

    /**
     * Calls longer than 33 ms count as lags, and the longest duration is kept. This method is not
     * synchronized.
     */
    public void recordGetFrameDuration(long duration) {
        if (duration > 33) {
            render_getframe_lag_count++;
        }
        max_render_getframe_duration = Math.max(max_render_getframe_duration, duration);
    }
}
