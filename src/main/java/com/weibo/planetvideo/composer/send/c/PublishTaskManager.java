/*
 * Process-wide entry point that turns a Draft into a PublishTask and caches one job per draft id,
 * so a draft saved again only has its video attachment synced. Each save registers the job with
 * DraftManager. An immediate send starts the job and drops it from the cache. A stored draft only
 * starts its priority operations and stays cached for the next save.
 */
package com.weibo.planetvideo.composer.send.c;

import com.weibo.planetvideo.composer.send.job.DraftManager;
import com.weibo.planetvideo.composer.send.job.PublishTask;
import com.weibo.planetvideo.composer.send.job.SendJob;
import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.framework.base.StatisticsContext;

import java.util.HashMap;
import java.util.Map;

public class PublishTaskManager {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static PublishTaskManager instance;

    private Map<String, SendJob> drafts = new HashMap<>();

    private PublishTaskManager() {
    }

    public static PublishTaskManager getInstance() {
        if (instance == null) {
            synchronized (PublishTaskManager.class) {
                if (instance == null) {
                    instance = new PublishTaskManager();
                }
            }
        }
        return instance;
    }

    public void saveDraft(StatisticsContext statisticsContext, Draft draft, boolean store) {
        if (null == draft) {
            return;
        }

        // The draft id is the job id both here and in DraftManager, so one draft maps to one job.
        SendJob sendJob = drafts.get(draft.getId());

        if (sendJob == null) {
            sendJob = new PublishTask(statisticsContext, draft.getId());
            sendJob.initJob(draft, null);
            drafts.put(draft.getId(), sendJob);
        } else {
            // An existing job keeps its state and only takes the draft's current video attachment.
            sendJob.syncVideoAttachment(draft);
        }

        DraftManager.getInstance().addTask(sendJob, store);
        if (!store) {
            sendJob.doSend();
            // After sending, the next save of the same id builds a fresh job.
            if (drafts.containsKey(draft.getId())) {
                drafts.remove(draft.getId());
            }
        } else {
            sendJob.startPriorityOperations();
        }
    }


}
