/*
 * Records wall-clock milestones of one camera session. start() clears them, the four milestone
 * methods stamp System.currentTimeMillis(), and stop() builds a fresh map from the @LogField
 * fields through LogHelper plus derived intervals, which getLogs returns. The intervals are only
 * positive when the milestones are stamped in the order open camera, new render, surface created,
 * first frame.
 */
package com.sina.weibo.camerakit.session;

import com.sina.weibo.camerakit.utils.LogField;
import com.sina.weibo.camerakit.utils.LogHelper;

import java.util.HashMap;

public class WBCameraSessionLogModel {
    @LogField
    private long session_call_open_camera;
    @LogField
    private long session_internal_new_render;
    @LogField
    private long session_on_surface_create;
    @LogField
    private long session_on_draw_first_frame;
    @LogField
    private String session_camera_exception;
    private HashMap<String, Object> mLogs = new HashMap<>();

    public void callOpenCamera() {
        session_call_open_camera = System.currentTimeMillis();
    }

    public void internalNewRender() {
        session_internal_new_render = System.currentTimeMillis();
    }

    public void onSurfaceCreated() {
        session_on_surface_create = System.currentTimeMillis();
    }

    public void onDrawFirstFrame() {
        session_on_draw_first_frame = System.currentTimeMillis();
    }

    public void setException(Throwable throwable) {
        // Only the message is kept, so a throwable without a message stores null, and a null
        // throwable throws here.
        session_camera_exception = throwable.getMessage();
    }

    public void start() {
        session_call_open_camera = 0;
        session_internal_new_render = 0;
        session_on_surface_create = 0;
        session_on_draw_first_frame = 0;
        // The exception field is reset to an empty string rather than null, so a session without
        // errors logs an empty value.
        session_camera_exception = "";
    }

    public void stop() {
        // A new map is made each time, so a map returned by an earlier getLogs call is left
        // untouched.
        mLogs = new HashMap<>();
        mLogs.putAll(LogHelper.toFieldMap(this));
        // Each interval is a plain difference. For example, open at 1000 and first frame at 1450
        // gives session_firstframe 450. An unstamped milestone stays 0, which makes the difference
        // negative.
        mLogs.put("session_firstframe", session_on_draw_first_frame - session_call_open_camera);
        mLogs.put("session_surface_available", session_internal_new_render - session_call_open_camera);
        mLogs.put("session_gl_init", session_on_surface_create - session_internal_new_render);
        mLogs.put("session_camera_first_draw", session_on_draw_first_frame - session_on_surface_create);
        // The duration runs from opening until this stop call, and it is 0 when opening was never
        // stamped.
        mLogs.put("session_camera_duration", session_call_open_camera > 0 ? System.currentTimeMillis() - session_call_open_camera : 0);
    }

    public HashMap<String,Object> getLogs() {
        return mLogs;
    }
}
