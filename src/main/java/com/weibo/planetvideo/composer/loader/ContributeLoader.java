/*
 * Fetches the publish channel info, drops channels without sub-channels and keeps the result for
 * getContributeInfo. State uses the same codes as AlbumListLoader (loading, loaded, failed), each
 * change stored at once and posted to the listener on the main looper; a newly set listener gets
 * the current state immediately.
 */
package com.weibo.planetvideo.composer.loader;

import android.os.Handler;
import android.os.Looper;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.composer.model.ChannelInfo;
import com.weibo.planetvideo.composer.model.ContributeInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MapiTarget;

import java.util.HashMap;
import java.util.Iterator;

public class ContributeLoader {

    private ContributeInfo contributeInfo;
    // 0: idle, 1: loading, 2: loaded, 4: failed
    private int state = 0;
    private LoadStateListener listener;

    private Handler handler = new Handler(Looper.getMainLooper());

    public void load(StatisticsContext page) {
        // A call while loading is dropped.
        if (state == 1) return;
        loadWithParams(page, null);
    }

    public void loadWithParams(StatisticsContext page, HashMap<String, Object> params) {
        // Loading is announced before the request is issued and again in onStart, so a listener
        // can hear state 1 twice.
        notifyState(1);
        ApiRequests.getPublishChannels(page , new MapiTarget<ContributeInfo>() {

            @Override
            public void onStart() {
                notifyState(1);
            }

            @Override
            public void onRequestSuccess(ContributeInfo result) {
                onContributeLoaded(result);
            }

            @Override
            public void onFailure(Exception e) {
                notifyState(4);
            }

            public void onContributeLoaded(ContributeInfo result) {
                // A null result counts as failure and keeps the earlier contributeInfo.
                if (result != null) {
                    contributeInfo = result;
                    removeEmptyChannels(contributeInfo);
                    notifyState(2);
                } else {
                    notifyState(4);
                }
            }
        });
    }

    private void removeEmptyChannels(ContributeInfo contributeInfo) {
        // Filters the result in place through the iterator, removing any channel whose
        // sub_channels is null or empty; if every channel is like that, details ends up empty.
        if (contributeInfo.contribution == null || contributeInfo.contribution.details == null) return;
        Iterator<ChannelInfo> iterator = contributeInfo.contribution.details.iterator();
        while (iterator.hasNext()) {
            ChannelInfo next = iterator.next();
            if (next.sub_channels == null || next.sub_channels.size() == 0) {
                iterator.remove();
            }
        }
    }

    public void setListener(LoadStateListener listener) {
        this.listener = listener;
        if (listener != null) listener.onStateChanged(state);
    }

    /**
     * As in AlbumListLoader: the field changes now, and the listener is called later on the main
     * looper with the posted value.
     */
    private void notifyState(final int state) {
        this.state = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStateChanged(state);
            }
        });
    }

    public int getState() {
        return state;
    }

    public ContributeInfo getContributeInfo() {
        return contributeInfo;
    }
}
