/*
 * Holds player settings that several screens share, such as position, ratios, speed, brightness,
 * flags and the current play scene. Callers push managers onto a static stack with register and
 * pop them with unregister. getInstance returns the most recently registered manager, or a lazily
 * created default when none is registered, so unregistering brings back the previous one. Scene
 * changes go through setScene, which posts a SceneChangeEvent on the main-thread bus only when the
 * scene differs. buildPlayParams and getCurrentPlayParams turn a scene into PlayParams for the
 * player library.
 */
package com.weibo.planetvideo.video.mediaplayer;

import com.sina.weibo.player.model.PlayDevice;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.play.PlayParamsHelper;
import com.sina.weibo.screencast.ScreenCastManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.video.model.AutoNextState;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 用于管理播放器相关的全局变量
 */
public class YoutubePlayManager {

    /**
     * Stack of registered managers, with the top at the end. Registering the same manager twice
     * adds it twice, and each unregister removes only the first matching entry, so register and
     * unregister calls must pair up.
     */
    private static List<YoutubePlayManager> managers = new ArrayList<>();
    /**
     * Default manager, used only while the stack is empty. It is created on first need and kept
     * afterwards, so its settings survive any number of register and unregister cycles.
     */
    private static YoutubePlayManager instance;

    /**
     * -1 means no position has been stored yet.
     */
    private long playPosition = -1; // 播放位置
    /**
     * Like playPosition, the two ratios hold -1 until a caller sets them, so readers must check
     * for -1 before using them.
     */
    private float seekRatio = -1;
    private float scaleRatio = -1;
    private final AutoNextState autoNextState;

    /**
     * Starts in STREAM and changes only through setScene, so every change is broadcast.
     */
    private PlayScene scene = PlayScene.STREAM;

    private boolean autoPlay = false;
    private float speed;
    private float brightness = -1;
    private long currentMediaId = -1;
    private boolean replayPending;

    public static YoutubePlayManager getInstance() {
        // With managers [A, B] this returns B. After unregister(B) it returns A, and after
        // unregister(A) it returns the default instance.
        if (managers.isEmpty()) {
            if (instance == null) {
                instance = YoutubePlayManager.create();
            }
            return instance;
        }
        return managers.get(managers.size() - 1);
    }

    public static YoutubePlayManager create() {
        return new YoutubePlayManager();
    }

    public static void register(YoutubePlayManager manager) {
        managers.add(manager);
    }

    public static void unregister(YoutubePlayManager manager) {
        managers.remove(manager);
    }

    private YoutubePlayManager() {
        autoNextState = new AutoNextState();
    }

    public AutoNextState getAutoNextState() {
        return autoNextState;
    }


    public long getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }


    public boolean isPip() {
        return scene == PlayScene.PIP;
    }

    /**
     * Clearing the flag always moves to STREAM, whatever the current scene, so setPip(false) while
     * in FULLSCREEN also leaves fullscreen and posts FULLSCREEN to STREAM.
     */
    public void setPip(boolean pip) {
        setScene(pip ? PlayScene.PIP : PlayScene.STREAM);
    }

    public boolean isFullscreen() {
        return scene == PlayScene.FULLSCREEN;
    }

    public void setFullscreen(boolean fullscreen) {
        setScene(fullscreen ? PlayScene.FULLSCREEN
                : PlayScene.STREAM);
    }

    public float getSeekRatio() {
        return seekRatio;
    }

    public void setSeekRatio(float seekRatio) {
        this.seekRatio = seekRatio;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** The speed the user chose; 0 until one is chosen. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** The brightness set by swiping in the player; -1 until set. */
    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    /** The media id of the video in the player; -1 when none. */
    public long getCurrentMediaId() {
        return currentMediaId;
    }

    public void setCurrentMediaId(long currentMediaId) {
        this.currentMediaId = currentMediaId;
    }

    public boolean isReplayPending() {
        return replayPending;
    }

    public void setReplayPending(boolean replayPending) {
        this.replayPending = replayPending;
    }

    /**
     * 切换播放模式事件
     */
    public static class SceneChangeEvent {

        public final PlayScene oldScene;
        public final PlayScene newScene;

        public SceneChangeEvent(PlayScene oldScene, PlayScene newScene) {
            this.oldScene = oldScene;
            this.newScene = newScene;
        }
    }

    /**
     * 播放环境
     */
    public enum PlayScene {
        STREAM,  // 上下切换
        PIP,  // 画中画
        FULLSCREEN,  // 全屏播放
        /**
         * The scene field never holds CASTING, because setScene is reached only through setPip and
         * setFullscreen. The value is used only to choose params.
         */
        CASTING, // 投影播放
    }

    private void setScene(PlayScene scene) {
        // Setting the same scene again is ignored, so repeated setFullscreen(true) calls post a
        // single event. The field is updated before posting, so a subscriber that reads isPip or
        // isFullscreen sees the new scene.
        if (this.scene != scene) {
            PlayScene oldScene = this.scene;
            this.scene = scene;
            MainThreadBus.getInstance().post(new SceneChangeEvent(oldScene, this.scene));
        }
    }

    public PlayParams buildPlayParams(PlayScene scene) {
        PlayParams params;
        // A null scene throws NullPointerException at the switch. STREAM falls to default, the
        // only branch that passes the app channel, and CASTING also attaches a ScreenCast device
        // to the params.
        switch (scene) {
            case PIP:
                params = PlayParamsHelper.createPlayParams("pip");
                break;
            case FULLSCREEN:
                params = PlayParamsHelper.createPlayParams("fullscreen");
                break;
            case CASTING:
                params = PlayParamsHelper.createPlayParams("casting");
                params.device = new PlayDevice.ScreenCast();
                break;
            default:
                String channel = AppCore.getInstance().getChannel();
                params = PlayParamsHelper.createPlayParams("stream", channel);
                break;
        }
        return params;
    }

    /**
     * A connected screen-cast device wins over fullscreen, and PIP is never chosen here.
     * Fullscreen is read from this object's own scene.
     */
    public PlayParams getCurrentPlayParams() {
        boolean isCasting = ScreenCastManager.getInstance().getCurrentDevice() != null;
        PlayScene currentScene = isCasting ? PlayScene.CASTING
                : isFullscreen()
                ? PlayScene.FULLSCREEN : PlayScene.STREAM;
        return buildPlayParams(currentScene);
    }

}
