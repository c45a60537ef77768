/*
 * Abstract database whose single accessor hands out the EmotionDao for emotion rows.
 */
package com.weibo.planetvideo.framework.widget.emotion;

import com.weibo.planetvideo.framework.common.datebase.AppDatabase;

public abstract class EmotionDataBase extends AppDatabase {
    public abstract EmotionDao emotionDao();
}
