/*
 * Creates one buffer detector and one playback stat detector, keyed by type name in insertion
 * order, and hands both to a player in attachTo.
 */
package com.sina.weibo.player.strategy;

import com.sina.weibo.player.core.PlayerListener;
import com.sina.weibo.player.core.VideoPlayer;

import java.util.LinkedHashMap;
import java.util.Map;

public class DetectorRegistry {
    private Map<String, PlayerListener> detectors;
    public DetectorRegistry() {
        detectors = new LinkedHashMap<>();
        BufferDetector bufferDetector = new BufferDetector();
        PlaybackStatDetector codecDetector = new PlaybackStatDetector();
        detectors.put("TYPE_BUFFER_DETECTOR", bufferDetector);
        detectors.put("TYPE_CODEC_DETECTOR", codecDetector);
    }

    public void attachTo(VideoPlayer player) {
        for (Map.Entry<String, PlayerListener> entry : detectors.entrySet()) {
            // Passes each detector to setPlayerListener in turn, buffer detector first.
            player.setPlayerListener(entry.getValue());
        }
    }

    <T extends PlayerListener> T getDetector(String type) {
        // The cast is unchecked, so a mismatched T fails at the caller's assignment. An unknown
        // key gives null.
        T detector = (T) detectors.get(type);
        if (detector != null) {
            return detector;
        }
        return null;
    }
}
