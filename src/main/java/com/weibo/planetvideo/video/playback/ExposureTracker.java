/*
 * Tracks which list children are exposed and for how long, and reports each exposure once the
 * child stops qualifying. Each detect pass gathers qualifying children into currentExposures,
 * carrying over the pending entry when the same exposure id is still visible. Pending entries that
 * are not seen again are reported and their cached data removed, and the current set then becomes
 * the new pending set. release reports whatever is still pending.
 */
package com.weibo.planetvideo.video.playback;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.weibo.planetvideo.video.analytics.DurationTracker;
import com.weibo.planetvideo.video.playback.exposure.Exposable;
import com.weibo.planetvideo.video.playback.exposure.ExposureBinder;
import com.weibo.planetvideo.video.playback.exposure.ExposureDataCache;
import com.weibo.planetvideo.video.playback.exposure.ExposureLifecycle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 可曝光跟踪器
 */
public class ExposureTracker extends BaseDetector {

    /**
     * Holds the entries from the previous pass, which are the exposures still counted as visible.
     */
    private final List<ExposureEntry> pendingExposures = new ArrayList<>();
    private final List<ExposureEntry> currentExposures = new ArrayList<>();
    private ExposureDataCache exposureManager;

    public ExposureTracker(VisibilityTracker tracker) {
        super(tracker);
        exposureManager = ExposureDataCache.getInstance();
    }

    @Override
    public void detect(ViewGroup view) {
        if (!isHostEnabled() || tracker == null) {
            return;
        }
        ListContainer host = tracker.host;
        if (host == null || host.getChildCount() == 0) {
            return;
        }
        final int count = host.getChildCount();
        for (int i = 0; i < count; i++) {
            View candidate = tracker.host.getChildAt(i);
            ExposureEntry entry;
            if (candidate instanceof Exposable) {
                final Exposable exposable = (Exposable) candidate;
                String exposureId = exposable.getExposureId();

                // Children without an exposure id are skipped, so they are never reported.
                if (TextUtils.isEmpty(exposureId)) {
                    continue;
                }

                if (isExposable(exposable) && ViewCompat.isAttachedToWindow(
                        exposable.getDetectedView())) {
                    // A matching pending entry keeps its existing duration tracker and data
                    // instead of registering a new one in the cache.
                    if (pendingExposures.size() > 0) {
                        entry = findPending(exposureId);
                        if (entry != null) {
                            pendingExposures.remove(entry);
                        } else {
                            entry = new ExposureEntry();
                            entry.exposedData = exposable.getExposedData();
                            entry.exposureId = exposable.getExposureId();
                            entry.durationTracker = new DurationTracker();

                            exposureManager.putExposureData(entry.exposureId,
                                    entry.durationTracker);
                        }

                        entry.view = exposable;
                        stopTracking(exposable);

                        currentExposures.add(entry);
                    } else {
                        // With nothing pending, findPending would return null, so this branch runs
                        // the new-entry path directly.
                        entry = new ExposureEntry();
                        entry.exposedData = exposable.getExposedData();
                        entry.exposureId = exposable.getExposureId();
                        entry.durationTracker = new DurationTracker();

                        exposureManager.putExposureData(entry.exposureId, entry.durationTracker);

                        entry.view = exposable;
                        stopTracking(exposable);

                        currentExposures.add(entry);
                    }
                }
            }
        }

        // Walking from the end lets remove(index) run without shifting the indices still to visit.
        // Example: pending holds A, B, C and only B is seen again, so B moves to current during
        // the scan; then C and A are reported and removed, and [B] becomes the pending list.
        int index = pendingExposures.size();
        if (index > 0) {
            index--;
            for (; index >= 0; index--) {
                ExposureEntry entry = pendingExposures.get(index);
                reportExposure(entry);
                exposureManager.removeExposureData(entry.exposureId);
                pendingExposures.remove(index);
            }
        }
        pendingExposures.addAll(currentExposures);
        currentExposures.clear();
    }

    /**
     * Reports every pending entry and empties the list, as if all of those children had just
     * scrolled out.
     */
    @Override
    public void release() {
        if (pendingExposures.size() > 0) {
            Iterator<ExposureEntry> iterator = pendingExposures.iterator();
            ExposureEntry entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                reportExposure(entry);
                iterator.remove();
            }
        }
    }

    private void stopTracking(Exposable exposable) {
        if (exposable instanceof ExposureLifecycle) {
            ((ExposureLifecycle) exposable).onExposureStart();
        }
    }

    /**
     * Does nothing unless both the view and the exposed data are set. A binder receives the
     * tracker and the data. A lifecycle view gets onExposureEnd and loses its tracker, so no
     * duration update follows. A plain Exposable only has its duration updated.
     */
    private void reportExposure(ExposureEntry entry) {
        if (entry != null && entry.view != null && entry.exposedData != null) {
            if (entry.view instanceof ExposureBinder) {
                ((ExposureBinder) entry.view).bindExposureData(entry.durationTracker, entry.exposedData);
            } else if (entry.view instanceof ExposureLifecycle) {
               ((ExposureLifecycle) entry.view).onExposureEnd();
               entry.durationTracker = null;
            }
            if (entry.durationTracker != null) {
                entry.durationTracker.updateDuration();
            }
        }

    }

    /**
     * Lifecycle views count as exposed above 1% visible and all others above 30%; a child that is
     * 25% visible qualifies only if it implements ExposureLifecycle.
     */
    private boolean isExposable(Exposable view) {
        float ratio;
        if (view instanceof ExposureLifecycle) {
            ratio = 0.01f;
        } else {
            ratio = 0.3f;
        }
        return getVisibleRatio(view) > ratio;
    }

    private ExposureEntry findPending(String exposureId) {
        if (pendingExposures.size() > 0) {
            for (ExposureEntry entry : pendingExposures) {
                if (exposureId.equals(entry.exposureId)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * One exposure in progress: the child, its data and id taken when it first qualified, and the
     * duration tracker that is also registered in ExposureDataCache under that id.
     */
    private static class ExposureEntry {
        private Exposable view;
        private Object exposedData;
        private String exposureId;
        private DurationTracker durationTracker;
    }

}
