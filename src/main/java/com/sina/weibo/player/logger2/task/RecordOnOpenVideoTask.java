/*
 * A task that carries the source and a weak reference to the context. Its apply leaves
 * PlaybackStats untouched. The source and context are exposed only as public fields of the task.
 */
package com.sina.weibo.player.logger2.task;

import android.content.Context;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.model.VideoSource;

import java.lang.ref.WeakReference;

/**
 * 开始创建视频时调用
 */
public class RecordOnOpenVideoTask extends RecordTask {

    public final VideoSource source;
    public final WeakReference<Context> contextRef;

    public RecordOnOpenVideoTask(VideoSource source, Context context) {
        super("RecordOnOpenVideo");
        this.source = source;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void apply(PlaybackStats playbackStats) {

    }
}
