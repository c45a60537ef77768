/*
 * Persistence operations for Emotion rows: add, remove, and read all.
 */
package com.weibo.planetvideo.framework.widget.emotion;

import java.util.List;

public interface EmotionDao {
    void insert(Emotion emotion);

    void delete(Emotion emotion);

    List<Emotion> loadAll();
}
