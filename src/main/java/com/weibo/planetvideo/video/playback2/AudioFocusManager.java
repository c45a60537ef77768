/*
 * Requests and abandons transient audio focus on the music stream for callers identified by a
 * Context. On the first request for a context, a placeholder listener that ignores every focus
 * change is created and stored in a static map. The later abandon call for that context therefore
 * hands AudioManager the same listener instance it registered with.
 */
package com.weibo.planetvideo.video.playback2;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

public class AudioFocusManager {

    private static volatile AudioFocusManager instance = null;
    /**
     * Keyed by focusKey. An entry lives from the first requestFocus for a context until
     * abandonFocus removes it, so repeated requests reuse one listener.
     */
    private static Map<String, AudioManager.OnAudioFocusChangeListener> listeners = new HashMap<>();

    public static AudioFocusManager getInstance() {
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                if (instance == null) {
                    instance = new AudioFocusManager();
                }
            }
        }
        return instance;
    }

    private AudioFocusManager() {
    }

    public void requestFocus(Context context) {
        if (context == null) {
            return;
        }
        String key = focusKey(context);
        AudioManager.OnAudioFocusChangeListener listener = listeners.get(key);
        if (listener == null) {
            listener = new NoOpFocusListener();
            listeners.put(key, listener);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void abandonFocus(Context context) {
        if (context == null) {
            return;
        }
        String key = focusKey(context);
        // Removing the entry before abandoning means a second abandon, or an abandon with no
        // earlier request, finds no listener and does nothing.
        AudioManager.OnAudioFocusChangeListener listener = listeners.remove(key);
        if (listener == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
        }
    }

    private String focusKey(Context context) {
        // Two contexts share a map entry, and so a listener, only when their toString results are
        // equal.
        return context.toString();
    }

    private static class NoOpFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }
}
