/*
 * Turns integer state events from a VideoTextureView into calls on each of its registered
 * controllers. dispatchState gets the controller list from the view's ControllerManager and hands
 * each entry to dispatchToController, which maps the event code to one VideoController hook. The
 * player-changed and source-changed hooks receive the view's current shared player or source at
 * the moment of dispatch. The same codes also serve as Handler message ids, since VideoTextureView
 * posts them as the message's what.
 */
package com.sina.weibo.player.ui;

import com.sina.weibo.player.view.VideoPlayerView;
import com.weibo.planetvideo.framework.utils.AppHelper;

import java.util.List;

public class ControllerDispatcher {
    public static final int WINDOW_ATTACHED = 1;
    public static final int WINDOW_DETACHED = 2;
    public static final int SOURCE_CHANGED = 5;
    public static final int PLAYER_CHANGED = 6;
    public static final int PLAYER_CREATED = 7;
    public static final int PLAYER_RELEASED = 8;
    public static final int SURFACE_AVAILABLE = 11;
    public static final int SURFACE_DESTROYED = 12;
    public static final int SURFACE_SIZE_CHANGED = 13;
    public static final int VIEW_ATTACHED = 101;
    public static final int VIEW_UPDATED = 102;
    public static final int CONFIG_CHANGED = 103;

    /**
     * Does nothing for a null view or an empty controller list; controllers are visited in list
     * order, which is the order in which they were added.
     */
    public static void dispatchState(VideoTextureView tv, int event) {
        if (tv == null) return;
        ControllerManager controllerManager = tv.getControllers();
        List<VideoController> controllers = controllerManager.getControllers();
        if (AppHelper.isListEmpty(controllers)) return;
        for (VideoController c : controllers) {
            dispatchToController(tv, c, event);
        }
    }

    private static void dispatchToController(VideoPlayerView view, VideoController c, int event) {
        if (view == null || c == null) return;
        switch (event) {
            case WINDOW_ATTACHED:
                c.onAttached();
                break;
            case WINDOW_DETACHED:
                c.onDetached();
                break;
            case PLAYER_CREATED:
                c.onPrepare();
                break;
            case PLAYER_RELEASED:
                c.onRelease();
                break;
            case PLAYER_CHANGED:
                c.onSharedPlayerChanged(view.getSharedPlayer());
                break;
            case SOURCE_CHANGED:
                c.onSourceChanged(view.getSource());
                break;
            case SURFACE_AVAILABLE:
                c.onSurfaceAvailable();
                break;
            case SURFACE_DESTROYED:
                c.onSurfaceDestroyed();
                break;
            case SURFACE_SIZE_CHANGED:
                c.onSurfaceSizeChanged();
                break;
            case CONFIG_CHANGED:
                c.onConfigChanged();
                break;
            // Both codes run the same hook; any code not listed here is ignored without error.
            case VIEW_ATTACHED:
            case VIEW_UPDATED:
                c.onUpdate();
                break;
        }
    }
}
