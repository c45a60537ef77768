/*
 * Central registry of send jobs and saved drafts, which also listens to every job it registers.
 * Drafts load once from the draft database when the singleton is built. addTask keeps jobs in
 * insertion order and, when the add is not a priority one, writes the draft to both the database
 * and the in-memory map. Job callbacks set current, store progress and speed on its draft, and
 * pass them on to registered listeners. A finished job is removed, and its draft is deleted when
 * the result is null. Changes to the lists post a DraftsChangedEvent on the main-thread bus.
 */
package com.weibo.planetvideo.composer.send.job;

import android.text.TextUtils;

import com.weibo.planetvideo.composer.send.a.a.PublishListener;
import com.weibo.planetvideo.composer.send.a.a.ProgressListener;
import com.weibo.planetvideo.composer.send.a.b.DraftsChangedEvent;
import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.composer.send.data.db.DraftDataBase;
import com.weibo.planetvideo.composer.send.model.PublishResult;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.datebase.DatabaseFactory;
import com.weibo.planetvideo.framework.event.MainThreadBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DraftManager implements PublishListener {

    /**
     * The job that last reported start, progress or speed; cleared when it finishes or is removed.
     */
    private SendJob current = null;

    /**
     * Live jobs by job id, in insertion order, which getActiveDrafts follows.
     */
    private LinkedHashMap<String, SendJob> tasks = new LinkedHashMap<>();

    /**
     * Saved drafts by id, mirroring the database rows; a draft whose id also has a live job is
     * left out of getUserDrafts.
     */
    private LinkedHashMap<String, Draft> drafts = new LinkedHashMap<>();

    private List<ProgressListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>(); // told from the upload threads

    private DraftDataBase database;

    private static DraftManager instance;

    /**
     * Loads every draft row on the thread that first calls getInstance.
     */
    private DraftManager() {
        database = AppCore.getInstance().getService(DatabaseFactory.class)
                .getDatabase(DraftDataBase.class, "draft");

        List<Draft> tDrafts = database.draftDao().getAllDrafts();
        for (Draft draft : tDrafts) {
            drafts.put(draft.getId(), draft);
        }
    }

    public static DraftManager getInstance() {
        if (instance == null) {
            instance = new DraftManager();
        }
        return instance;
    }

    /**
     * Null listeners are dropped; adding the same listener twice registers it twice, so it gets
     * each callback twice.
     */
    public void addListener(ProgressListener listener) {
        if (null == listeners) {
            listeners = new ArrayList<>();
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            return;
        }
        if (listeners.isEmpty()) {
            return;
        }
        // Removes one occurrence, so a listener added twice needs two removals.
        listeners.remove(listener);
    }

    public void addTask(SendJob task, boolean isPriority) {

        if (task == null) {
            return;
        }
        // When a job is already registered under this id, it is kept and the new object is neither
        // stored nor subscribed, though the new object's draft is still saved below.
        SendJob tmpTask = tasks.get(task.getJobId());
        if (tmpTask == null) {
            // Subscribing routes the job's start, progress, speed and finish callbacks to this
            // manager.
            task.addListener(this);
            tasks.put(task.getJobId(), task);
        }

        // 非优先任务时保存草稿并通知刷新
        if (!isPriority) {
            database.draftDao().insertDraft(task.getDraft());
            drafts.put(task.getJobId(), task.getDraft());
            MainThreadBus.getInstance().post(new DraftsChangedEvent());
        }
    }

    public void removeTask(String jobId, boolean removeDraft) {
        removeTask(jobId, removeDraft, true);
    }

    /**
     * postBus false lets batch callers such as clearTasks skip the per-job event.
     */
    public void removeTask(String jobId, boolean removeDraft, boolean postBus) {
        if (TextUtils.isEmpty(jobId)) return;

        SendJob job = tasks.get(jobId);
        if (job != null && tasks.containsKey(jobId)) {
            job.cancelOperations();
            tasks.remove(jobId);
        }

        // removeDraft false keeps the database row and the in-memory draft, so the draft shows up
        // in getUserDrafts, marked failed, once the job is gone.
        if (removeDraft) {
            database.draftDao().deleteDraft(jobId);
            drafts.remove(jobId);
        }

        if (postBus) {
            MainThreadBus.getInstance().post(new DraftsChangedEvent());
        }

        // job is null when jobId was not in tasks, so current is then left alone.
        if (current != null && current == job) {
            current = null;
        }
    }

    /**
     * 清理所有任务及其草稿，并清空监听器
     */
    public void clearAll(){
        // The loop only reads tasks; the map is cleared after the loop, because removing from it
        // inside the loop would break the iterator.
        Iterator<String> iterator = tasks.keySet().iterator();
        while (iterator.hasNext()) {
            String jobId = iterator.next();
            SendJob job = tasks.get(jobId);
            if (job != null) {
                // Cancellation and deletion use the job's own id; a job with an empty id is still
                // dropped by the clear below, but its database row stays.
                String id = job.jobId;
                if (!TextUtils.isEmpty(id)) {
                    job.cancelOperations();
                    database.draftDao().deleteDraft(id);
                    drafts.remove(id);
                }
            }
        }
        if(tasks != null){
            tasks.clear();
        }
        if(drafts != null){
            drafts.clear();
        }
        // Listeners are dropped too, so any screen that still wants progress must call addListener
        // again.
        if(listeners != null){
            listeners.clear();
        }
        if(current != null){
            current = null;
        }
        MainThreadBus.getInstance().post(new DraftsChangedEvent());
    }

    /**
     *  只删除任务不删除数据库
     */
    public void clearTasks(){
        // Keys are copied first because removeTask removes entries from tasks, which would break a
        // live iterator.
        List<String> jobIds = new ArrayList<>();
        Iterator<Map.Entry<String, SendJob>> entries = tasks.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, SendJob> entry = entries.next();
            jobIds.add(entry.getKey());
        }
        for(String jobId: jobIds){
            // No event is posted and drafts stay in the database and in drafts; callers needing a
            // refresh must post one.
            removeTask(jobId, false, false);
        }
    }

    /**
     * @return 0:任务和草稿都为空 1:有任务 2:只有草稿
     */
    public int getState() {
        // Live jobs take precedence: with one task and some drafts, the state is 1.
        if (!tasks.isEmpty()) return 1;
        // Only drafts of the active user that have no live job count, through getUserDrafts.
        if (!getUserDrafts().isEmpty()) return 2;
        return 0;
    }

    /**
     * Lists the current job's draft first, marked sending, then the draft of every other live job
     * in insertion order, marked waiting; the status is set on whatever getDraft returns.
     */
    public List<Draft> getActiveDrafts() {
        List<Draft> drafts = new ArrayList<>();
        if (null != current) {
            Draft copyDraft = current.getDraft();
            copyDraft.setStatus(Draft.DRAFT_STATUS_SENDING);
            drafts.add(copyDraft);
        }

        Iterator<Map.Entry<String, SendJob>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SendJob> entry = iterator.next();
            // Skips the current job so its draft is not listed twice.
            if (!entry.getValue().equals(current)) {
                Draft copyDraft = entry.getValue().getDraft();
                copyDraft.setStatus(Draft.DRAFT_STATUS_WAITING);
                drafts.add(copyDraft);
            }
        }
        return drafts;
    }

    /**
     * Returns drafts that have no live job and belong to the active user, each marked failed. With
     * no active user the uid is the empty string, so only drafts whose uid is exactly empty match.
     */
    public List<Draft> getUserDrafts() {
        AccountManager manager = AppCore.getInstance().getService(AccountManager.class);
        String uid = (manager.getActiveUser() == null) ? "" : manager.getActiveUser().getUid();
        List<Draft> drafts = new ArrayList();
        Iterator<Map.Entry<String, Draft>> iterator = this.drafts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Draft> entry = iterator.next();
            String key = entry.getKey();
            if (tasks.get(key) == null) {
                Draft tmpDraft = entry.getValue();
                if (TextUtils.equals(uid, tmpDraft.getUid())) {
                    tmpDraft.setStatus(Draft.DRAFT_STATUS_FAILED);
                    drafts.add(tmpDraft);
                }
            }
        }

        return drafts;
    }

    @Override
    public void onPublishStart(SendJob uploadJob) {
        current = uploadJob;
        MainThreadBus.getInstance().post(new DraftsChangedEvent());
    }

    @Override
    public void onPublishFinish(SendJob uploadJob, PublishResult publishResult) {
        // current is cleared first so the finished job no longer counts as sending.
        current=null;
        // A null result passes removeDraft true, deleting the draft row and map entry; a non-null
        // result keeps the draft.
        removeTask(uploadJob.jobId, publishResult == null);
        // removeTask has already posted once, so each finish sends two DraftsChangedEvents.
        MainThreadBus.getInstance().post(new DraftsChangedEvent());
    }

    @Override
    public void onProgress(SendJob uploadJob, float progress) {
        current = uploadJob;
        // Progress is a fraction stored as a whole percent: 0.456 becomes 45, because the cast
        // truncates.
        current.getDraft().setProgress((int)(progress * 100));
        for (ProgressListener listener : listeners) {
            if (listener == null) continue;
            listener.onProgress(uploadJob, progress);
        }
    }

    @Override
    public void onSpeed(SendJob uploadJob, float speed, long remainTime) {
        // Any job that reports speed becomes current, even if it was not the one last started.
        current = uploadJob;
        current.getDraft().setSpeed(speed);
        current.getDraft().setRemainTime(remainTime);
        for (ProgressListener listener : listeners) {
            if (listener == null) continue;
            listener.onSpeed(uploadJob, speed, remainTime);
        }
    }


}
