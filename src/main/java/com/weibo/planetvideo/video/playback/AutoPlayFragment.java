/*
 * Fragment that owns one VisibilityTracker per list container and ties those trackers to the host
 * screen's lifecycle. Containers register through attachDetector, which builds a tracker with the
 * auto_play item, adds the exposure item when requested, and starts it. Later calls start, stop or
 * drop trackers by container. onResume starts every tracker and onPause stops every one, so
 * detection runs only while the screen is in the foreground.
 */
package com.weibo.planetvideo.video.playback;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.player.utils.Logger;

/**
 * 辅助Fragment，用于处理生命周期敏感的事情
 */
public class AutoPlayFragment extends Fragment {

    /**
     * Trackers are keyed by keyOf, so the same container instance must be passed again to find its
     * tracker.
     */
    private SparseArray<VisibilityTracker> detectors = new SparseArray<>(1);
    private Handler handler = new Handler();

    static AutoPlayFragment newInstance() {
        return new AutoPlayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Logger.isEnabled()) {
            Logger.logVerbose("auto_playback", getActivity() + ".AutoPlayFragment.onCreate");
        }
    }

    /**
     * Repeat calls for the same container reuse the existing tracker and ignore the new offsets
     * and exposure flag, but they still call start.
     */
    void attachDetector(ViewGroup view, int topOffset, int bottomOffset, boolean exposureEnabled) {
        if (view == null) {
            return;
        }
        int key = keyOf(view);
        VisibilityTracker detector = detectors.get(key);
        if (detector == null) {
            detector = DetectorFactory.create(view, topOffset, bottomOffset);
            detector.addItem("auto_play");
            if (exposureEnabled) {
                detector.addItem("exposure");
            }
            detectors.put(key, detector);
        }
        detector.start();
    }

    /**
     * Null maps to 0, but every caller rejects null first, so only hash keys are ever used.
     */
    private int keyOf(View view) {
        return view != null ? view.hashCode() : 0;
    }

    /**
     * Makes the given container the only running one: its tracker starts and every other
     * registered tracker stops. If the container was never attached, all trackers stop.
     */
    void activateDetector(ViewGroup view) {
        if (detectors == null || view == null) {
            return;
        }

        if (Logger.isEnabled()) {
            Logger.logDebug("auto_playback", "activate detector on: ", view.toString());
        }

        int activeKey = keyOf(view);

        int key;
        VisibilityTracker detector;
        for (int i = 0; i < detectors.size(); i++) {
            key = detectors.keyAt(i);
            detector = detectors.valueAt(i);
            if (detector != null) {
                if (activeKey == key) {
                    detector.start();
                } else {
                    detector.stop();
                }
            }
        }
    }

    /**
     * Stops the tracker before dropping it; deactivateDetector, by contrast, stops the tracker but
     * keeps it for a later activate.
     */
    void removeDetector(ViewGroup view) {
        if (detectors == null || view == null) {
            return;
        }
        int key = keyOf(view);
        VisibilityTracker detector = detectors.get(key);
        if (detector != null) {
            detector.stop();
        }
        detectors.remove(key);
    }

    void deactivateDetector(ViewGroup view) {
        if (detectors == null || view == null) {
            return;
        }
        int key = keyOf(view);
        VisibilityTracker detector = detectors.get(key);
        if (detector != null) {
            detector.stop();
        }
    }

    void activateAll() {
        if (detectors == null) {
            return;
        }

        if (Logger.isEnabled()) {
            Logger.logDebug("auto_playback", "activateAll detector on: ");
        }

        VisibilityTracker detector;
        for (int i = 0; i < detectors.size(); i++) {
            detector = detectors.valueAt(i);
            if (detector != null) {
                detector.start();
            }
        }
    }

    void deactivateAll() {
        if (detectors == null) {
            return;
        }
        VisibilityTracker detector;
        for (int i = 0; i < detectors.size(); i++) {
            detector = detectors.valueAt(i);
            if (detector != null) {
                detector.stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Logger.isEnabled()) {
            Logger.logVerbose("auto_playback", getActivity() + ".AutoPlayFragment.onResume");
        }
        activateAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Logger.isEnabled()) {
            Logger.logVerbose("auto_playback", getActivity() + ".AutoPlayFragment.onPause");
        }
        deactivateAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Logger.isEnabled()) {
            Logger.logVerbose("auto_playback", getActivity() + ".AutoPlayFragment.onDestroy");
        }
        // Clears the map without stopping the trackers; onPause has already stopped them earlier
        // in the lifecycle.
        detectors.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
