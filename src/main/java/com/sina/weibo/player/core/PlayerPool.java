/*
 * Keeps at most one VideoPlayer per video type in a process-wide singleton and hands it out for a
 * source. acquirePlayer reuses the stored player when its source equals the requested one and it
 * is not seeking. Otherwise it releases the stored player for that type, builds a new one through
 * the configured PlayerFactory or IjkVideoPlayer, and registers the pool listener. That listener
 * drops a player from the map when it reports onReleased, so players released elsewhere do not
 * linger. releasePlayer only stops live players, keeping them pooled.
 */
package com.sina.weibo.player.core;

import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.engine.IjkVideoPlayer;
import com.sina.weibo.player.logger2.RecorderRegistry;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.view.VideoPlayerView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PlayerPool
{
    /**
     * Compares by identity and removes every entry that holds the released player.
     */
    private PlayerListener listener = new SimplePlayerListener() {
        @Override
        public void onReleased(VideoPlayer player)
        {
            if (players != null) {
                Iterator<Map.Entry<String, VideoPlayer>> it = players.entrySet().iterator();
                while (it.hasNext()) {
                    if (player == it.next().getValue()) {
                        it.remove();
                        Logger.logDebug(PlayerPool.this, player + ".onRelease",
                                "remove from PlayerPool");
                    }
                }
            }
        }
    };

    /**
     * Keyed by VideoSource.getVideoType().
     */
    private Map<String, VideoPlayer> players;
    private static PlayerPool instance;

    private PlayerPool()
    {
        players = new HashMap<>(2);
    }

    public static PlayerPool getInstance()
    {
        if (instance == null) {
            synchronized (PlayerPool.class) {
                if (instance == null) {
                    instance = new PlayerPool();
                }
            }
        }

        return instance;
    }

    public VideoPlayer acquirePlayer(VideoSource source)
    {
        VideoPlayer player = findPlayer(source);
        // A seeking player is never reused; the else branch replaces it with a fresh one.
        if (player != null && !player.isSeeking()) {
            Logger.logInfo(this, "use existed player", player.toString());
        }
        else {
            if (isValidSource(source)) {
                String key = getPlayerKey(source);
                // Removes the previous player of this type from the map and stops and releases it
                // before the new player takes its slot.
                releaseExisting(key);
                player = createNewPlayer(key);
                // Registered at priority 0 so onReleased removes this player from the map.
                player.setPlayerListener(listener);
                players.put(key, player);

                RecorderRegistry.recordSourceChanged(source);
                Logger.logInfo(this, "require new player", key, player.toString());
            }
            else {
                // Thrown for a null source or an empty path, even when a seeking player of that
                // type exists.
                throw new IllegalArgumentException("require player for invalid source");
            }
        }

        return player;
    }

    public VideoPlayer findPlayer(VideoSource source)
    {
        VideoPlayer player = null;
        String key = getPlayerKey(source);
        if (!TextUtils.isEmpty(key)) {
            player = players.get(key);
        }

        // A type match alone is not enough: the stored source must equal the requested one, so
        // another video of the same type gets null.
        if (player != null) {
            VideoSource src = player.getVideoSource();
            if (src == null || !src.equals(source)) {
                player = null;
            }
        }

        return player;
    }

    public void releasePlayer(VideoPlayer player)
    {
        if (player != null) {
            String stopCause = player.getConfig("player_stop_cause", String.class);
            // A live player is only stopped and stays pooled, unless its "player_stop_cause"
            // config is "stop_on_changing_definition"; any other player is stopped and released,
            // and for a BasePlayer release dispatches onReleased, which removes it from the map.
            if (!"stop_on_changing_definition".equals(stopCause) && player.isLive()) {
                player.stop();
            }
            else {
                player.stop();
                player.release();
            }
        }
    }

    public VideoPlayer findPlayerByUniqueId(String uniqueId)
    {
        VideoPlayer player = null;
        if (!TextUtils.isEmpty(uniqueId) && players != null && !players.isEmpty()) {
            for (Map.Entry<String, VideoPlayer> item : players.entrySet()) {
                player = item != null ? item.getValue() : null;
                VideoSource source = player != null ? player.getVideoSource() : null;
                if (source != null && uniqueId.equals(source.getUniqueId())) {
                    break;
                }
                // Reset so that finishing the loop without a match returns null rather than the
                // last player seen.
                player = null;
            }
        }

        return player;
    }

    private String getPlayerKey(VideoSource source)
    {
        return source != null ? source.getVideoType() : null;
    }

    private VideoPlayer createNewPlayer(String key)
    {
        VideoPlayer player = null;
        if (!TextUtils.isEmpty(key)) {
            PlayerFactory factory = PlayerManager.getInstance().getPlayerFactory();
            player = factory != null ? factory.createPlayer(key) : null;
        }

        // Falls back to IjkVideoPlayer when the key is empty, no factory is set or the factory
        // returns null, so acquirePlayer never stores null.
        return player != null ? player : new IjkVideoPlayer();
    }

    private void releaseExisting(String key)
    {
        if (players != null && !TextUtils.isEmpty(key)) {
            VideoPlayer player = players.remove(key);
            if (player != null) {
                Logger.logDebug(this, "release existed player");
                // A seeking player is released without stop or view cleanup; otherwise the view
                // showing it stops playback first, then the player is stopped and released.
                if (player.isSeeking()) {
                    player.release();
                }
                else {
                    VideoPlayerView view = player.getView();
                    // The view is stopped only while it still shares this player, so a view
                    // already bound to another player is left alone.
                    if (view != null && view.getSharedPlayer() == player) {
                        view.stopPlayback();
                    }

                    player.stop();
                    player.release();
                }
            }
        }
    }

    private boolean isValidSource(VideoSource source)
    {
        // A source is usable only with a non-empty path.
        return source != null && !TextUtils.isEmpty(source.getPath());
    }
}
