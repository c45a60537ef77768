/*
 * Connects a browse view to the shared ScreenCastManager device search. startBrowse shows devices
 * the manager already knows, or a searching state, then starts discovery and registers mListener.
 * On search success the listener pushes the manager's device list to the view; on an error or
 * empty result it shows the failure state. stopBrowse drops the view before unregistering, so
 * events that arrive late reach no view.
 */
package com.weibo.planetvideo.video.screencast;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.sina.weibo.screencast.CastEventListener;
import com.sina.weibo.screencast.ScreenCastCore;
import com.sina.weibo.screencast.ScreenCastManager;

import java.util.List;

public class ScreenCastBrowsePresenter {

    /**
     * Null while not browsing; both event handlers check it before touching the view.
     */
    private ScreenCastBrowseBaseView mView;

    public void startBrowse(ScreenCastBrowseBaseView view) {
        if (view == null) {
            return;
        }
        mView = view;
        // Clears what the view showed before, then applies the cached list if there is one.
        mView.setSearchedInfos(null);
        List<LelinkServiceInfo> devices = ScreenCastManager.getInstance().getDevices();
        if (devices != null && !devices.isEmpty()) {
            mView.setSearchedInfos(devices);
        } else {
            mView.setSearching();
        }
        ScreenCastManager.getInstance().startBrowse();
        // stopBrowse removes this same listener instance, so it must be called for the view to
        // stop receiving updates.
        ScreenCastManager.getInstance().addCallback(mListener);
    }

    public void restartBrowse(ScreenCastBrowseBaseView view) {
        if (view == null) {
            return;
        }
        mView = view;
        List<LelinkServiceInfo> devices = ScreenCastManager.getInstance().getDevices();
        if (devices != null && !devices.isEmpty()) {
            // Clears the returned list in place before the search restarts.
            devices.clear();
        }
        mView.setSearchedInfos(null);
        // Stops the running search before a fresh one starts.
        ScreenCastManager.getInstance().stopBrowse();
        mView.setSearching();
        ScreenCastManager.getInstance().startBrowse();
        ScreenCastManager.getInstance().addCallback(mListener);
    }

    public void stopBrowse() {
        mView = null;
        ScreenCastManager.getInstance().stopBrowse();
        ScreenCastManager.getInstance().removeCallback(mListener);
    }

    private void updateDevices() {
        List<LelinkServiceInfo> devices = ScreenCastManager.getInstance().getDevices();
        if (mView != null) {
            mView.setSearchedInfos(devices);
        }
    }

    private void showSearchFailure() {
        if (mView != null) {
            mView.setSearchedFail();
        }
    }

    private CastEventListener mListener = new CastEventListener() {
        @Override
        public void onMessage(String msg) {

        }

        @Override
        public void onEvent(int state, Object obj) {
            switch (state) {
                case ScreenCastCore.EVENT_SEARCH_SUCCESS:
                    updateDevices();
                    break;
                case ScreenCastCore.EVENT_SEARCH_ERROR:
                case ScreenCastCore.EVENT_SEARCH_EMPTY:
                    showSearchFailure();
                    break;
                default:
                    break;
            }
        }
    };
}
