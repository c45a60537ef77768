package com.weibo.planetvideo.video.playback;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

/**
 * Entry to the auto playback of lists: an activity holds one AutoPlayFragment, which keeps a
 * tracker per list and follows the activity's life cycle; the global flags gate auto play.
 */
public class PlaybackState {

    private static final String TAG = "auto_play_fragment";

    /** Auto playback of the lists is switched off. */
    public static boolean disabled;
    /** No feed player starts on its own. */
    public static boolean autoPlayBlocked;
    /** The detail page in the mini window is alive. */
    public static boolean active;
    /** The standard detail page is shown. */
    public static boolean inDetailPage;

    private final ViewGroup view;

    private PlaybackState(ViewGroup view) {
        this.view = view;
    }

    public static void attach(Activity activity) {
        getFragment(activity);
    }

    /** Creates the list's tracker once and starts it. */
    public static PlaybackState attach(ViewGroup view) {
        bind(view);
        return new PlaybackState(view);
    }

    public static PlaybackState obtain(ViewGroup view) {
        return attach(view);
    }

    public static PlaybackState from(ViewGroup view) {
        return attach(view);
    }

    public static PlaybackState of(ViewGroup view) {
        return new PlaybackState(view);
    }

    public static void bind(ViewGroup view) {
        AutoPlayFragment fragment = getFragment(view);
        if (fragment != null) {
            fragment.attachDetector(view, 0, 0, true);
        }
    }

    /** Starts this list's tracker and stops the others. */
    public static void activate(ViewGroup view) {
        AutoPlayFragment fragment = getFragment(view);
        if (fragment != null) {
            fragment.activateDetector(view);
        }
    }

    public static void deactivate(ViewGroup view) {
        AutoPlayFragment fragment = getFragment(view);
        if (fragment != null) {
            fragment.deactivateDetector(view);
        }
    }

    public static void pause(ViewGroup view) {
        deactivate(view);
    }

    public static void detach(ViewGroup view) {
        AutoPlayFragment fragment = getFragment(view);
        if (fragment != null) {
            fragment.removeDetector(view);
        }
    }

    public void resume() {
        activate(view);
    }

    /** Drops the list's tracker, so the next bind starts from its current items. */
    public void reset() {
        detach(view);
    }

    private static AutoPlayFragment getFragment(ViewGroup view) {
        Context context = view != null ? view.getContext() : null;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? getFragment((Activity) context) : null;
    }

    private static AutoPlayFragment getFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        AutoPlayFragment fragment = (AutoPlayFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = AutoPlayFragment.newInstance();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }
}
