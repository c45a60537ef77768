package com.hpplay.sdk.source.api;

/**
 * Stand-in for the Lelink casting SDK's player listener (com.hpplay, not served on Maven Central).
 * Positions are in seconds.
 */
public interface ILelinkPlayerListener {
    void onLoading();

    void onStart();

    void onPause();

    void onCompletion();

    void onStop();

    void onSeekComplete(int position);

    void onInfo(int what, int extra);

    void onInfo(int what, String extra);

    void onError(int what, int extra);

    void onVolumeChanged(float percent);

    void onPositionUpdate(long duration, long position);
}
