/*
 * Fetches the active user's publish playlists and keeps the albums of the first one, reporting
 * progress through an integer state and a LoadStateListener. A request moves the state to loading
 * on start, then to loaded after replacing the albums, or to failed on a missing or empty result
 * or a network failure. Each change is stored at once and delivered to the listener on the main
 * looper, and a newly set listener is told the current state right away.
 */
package com.weibo.planetvideo.composer.loader;

import android.os.Handler;
import android.os.Looper;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.composer.model.ComposerAlbumInfo;
import com.weibo.planetvideo.composer.model.ComposerPlayList;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumListLoader {

    private List<ComposerAlbumInfo> albums = new ArrayList<>();
    // 0: idle, 1: loading, 2: loaded, 4: failed
    private int state = 0;
    private LoadStateListener listener;

    private Handler handler = new Handler(Looper.getMainLooper());

    public void load(StatisticsContext page) {
        // A call while loading is dropped; after loaded or failed a new request goes out.
        if (state == 1) return;
        loadWithParams(page, null);
    }

    public void loadWithParams(StatisticsContext page, HashMap<String, Object> params) {
        User user = AppCore.getInstance().getService(AccountManager.class).getActiveUser();
        // With no signed-in user nothing is requested and the state does not change.
        if (user == null) return;
        ApiRequests.getPublishPlaylist(page, user.getUid(),  new MTarget<List<ComposerPlayList>>() {
            @Override
            public void onStart() {
                notifyState(1);
            }

            @Override
            public void onRequestSuccess(List<ComposerPlayList> result) {
                onPlaylistLoaded(result);
            }

            public void onPlaylistLoaded(List<ComposerPlayList> result) {
                // No list, an empty list, a null first entry or a first entry without data all
                // count as failure, and the albums keep their earlier contents.
                if (result == null || result.size() <= 0 || result.get(0) == null
                        || result.get(0).data == null) {
                    notifyState(4);
                    return;
                }

                // Refilled in place, so a list already taken from getAlbums shows the new albums.
                albums.clear();
                albums.addAll(result.get(0).data);
                notifyState(2);
            }

            @Override
            public void onFailure(final Exception e) {
                notifyState(4);
            }
        });
    }

    public int getState() {
        return state;
    }

    public List<ComposerAlbumInfo> getAlbums() {
        return albums;
    }

    public void setListener(LoadStateListener listener) {
        this.listener = listener;
        // Replays the current state synchronously on the calling thread, unlike notifyState.
        if (listener != null) listener.onStateChanged(state);
    }

    private void notifyState(final int state) {
        // The field changes at once, but listeners hear of it on the main looper, each change
        // with the state it was posted with.
        this.state = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStateChanged(state);
            }
        });
    }
}
