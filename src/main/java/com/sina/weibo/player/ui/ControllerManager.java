/*
 * Keeps the ordered list of controllers for one player view and keeps each of them in step with
 * the view's shared player. Adding a controller attaches it to the view and, if a player is
 * already shared, registers it as a listener with its order. onPlayerAttached and onPlayerDetached
 * move all listeners when the player changes, and clearControllers undoes both links.
 * addViewForController places each controller's view among the view's children, just above the
 * view of the nearest earlier controller that is showing.
 */
package com.sina.weibo.player.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.view.VideoPlayerView;
import com.weibo.planetvideo.framework.utils.AppHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ControllerManager {
    private VideoPlayerView player;

    /**
     * Created lazily on the first add, so it stays null until then and getControllers may return
     * null.
     */
    private List<VideoController> controllers;

    public ControllerManager(VideoPlayerView player) {
        this.player = player;
    }

    public ControllerManager addController(VideoController controller) {
        return addControllerAt(controller, 0);
    }

    public ControllerManager addControllerAt(VideoController controller, int order) {
        return addNamedControllerAt(null, controller, order);
    }

    public ControllerManager addNamedController(String name, VideoController controller) {
        return addNamedControllerAt(name, controller, 0);
    }

    /**
     * A name already in the list makes this call a no-op; a null or empty name never matches, so
     * unnamed controllers are always appended. The order value does not change list position,
     * which stays in add order; it is only stored on the controller and passed as its listener
     * order.
     */
    public ControllerManager addNamedControllerAt(String name, VideoController controller, int order) {
        if (controller != null) {
            if (controllers == null)
                controllers = new ArrayList<>();
            if (!hasController(name)) {
                controller.setName(name);
                controller.setOrder(order);
                controllers.add(controller);
                // The controller is attached before the player callback below, so its getters
                // already reach this view when onSharedPlayerChanged runs.
                controller.attach(player);

                VideoPlayer videoPlayer = player.getSharedPlayer();
                if (videoPlayer != null) {
                    videoPlayer.addListener(controller, order);
                    controller.onSharedPlayerChanged(videoPlayer);
                }
            }
        }
        return this;
    }

    protected void addViewForController(VideoController controller, View view) {
        if (controller == null || view == null) return;
        int controllerIndex = indexOfController(controller);
        if (controllerIndex < 0) {
            Logger.logWarn(this, "Cannot addView for a detached VideoController: " + controller);
            return;
        }
        // A view still held by another parent is detached first; if it still has a parent after
        // removeView, it is not added at all.
        ViewParent viewParent = view.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            Logger.logWarn(this, view + " is already attached to " + viewParent);
            ((ViewGroup) viewParent).removeView(view);
            viewParent = view.getParent();
            if (viewParent != null) return;
        }
        // Example: with controllers [A, B, C], where A's view is child 2 and B has no view
        // showing, placing C's view scans B and then A, finds position 2, and inserts C's view at
        // 3.
        int index = -1;
        for (int i = controllerIndex - 1; i >= 0; i--) {
            VideoController anchor = controllers.get(i);
            if (anchor != null && anchor.isViewAttached()) {
                int pos = player.indexOfChild(anchor.getView());
                if (pos >= 0) {
                    index = pos;
                    break;
                }
            }
        }
        if (index < 0) {
            // no earlier controller has a view shown: insert right after the first child
            player.addView(view, 1);
        } else {
            player.addView(view, index + 1);
        }
    }

    /**
     * Returns the first list position whose controller name equals name, or -1 for a null or empty
     * name or an empty list.
     */
    public int indexOfName(String name) {
        if (!AppHelper.isListEmpty(controllers) && (!TextUtils.isEmpty(name))) {
            final int size = controllers.size();
            for (int i = 0; i < size; i++) {
                VideoController c = controllers.get(i);
                if (c != null && name.equals(c.getName())) return i;
            }
        }
        return -1;
    }

    /**
     * Matches by identity, not by equals.
     */
    private int indexOfController(VideoController controller) {
        if (!AppHelper.isListEmpty(controllers) && (controller != null)) {
            final int size = controllers.size();
            for (int i = 0; i < size; i++) {
                VideoController c = controllers.get(i);
                if (c != null && c == controller) return i;
            }
        }
        return -1;
    }

    public boolean hasController(String name) {
        return indexOfName(name) >= 0;
    }


    /**
     * Returns the first controller in list order that is an instance of klass (subclasses
     * included), or null.
     */
    public <T extends VideoController> T findController(Class<T> klass) {
        if (!AppHelper.isListEmpty(controllers) && klass != null) {
            for (VideoController c : controllers) {
                if (c != null && klass.isInstance(c)) return klass.cast(c);
            }
        }
        return null;
    }

    public List<VideoController> getControllers() {
        return controllers;
    }

    /**
     * Each controller leaves the list before its listener is dropped from the shared player and
     * before it is detached.
     */
    public final void clearControllers() {
        if (controllers == null || controllers.isEmpty()) return;
        Iterator<VideoController> iterator = controllers.iterator();
        VideoPlayer player = this.player.getSharedPlayer();
        while (iterator.hasNext()) {
            VideoController controller = iterator.next();
            iterator.remove();
            if (player != null) {
                player.removeListener(controller);
            }
            if (controller != null) {
                controller.detach();
            }
        }
    }

    protected final void onPlayerAttached(VideoPlayer videoPlayer) {
        if (videoPlayer != null && controllers != null && !controllers.isEmpty()) {
            for (VideoController c : controllers) {
                if (c != null) {
                    videoPlayer.addListener(c, c.getOrder());
                }
            }
        }
    }

    /**
     * The player is unbound from any view first; listeners are then removed walking the list from
     * last to first.
     */
    protected final void onPlayerDetached(VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            videoPlayer.attachView(null);
            if (controllers != null && !controllers.isEmpty()) {
                for (int i = controllers.size() - 1; i >= 0; --i) {
                    VideoController c = controllers.get(i);
                    if (c != null) {
                        videoPlayer.removeListener(c);
                    }
                }
            }
        }
    }
}
