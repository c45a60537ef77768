/*
 * Runs a draft's publish operations as one job on a single worker thread shared by all jobs, and
 * relays start, progress and finish to registered PublishListeners. initJob must run first to bind
 * the draft and an empty operation list, which createOperations then fills. doSend submits every
 * operation after sortOperations, while startPriorityOperations submits only the video upload and
 * leaves the rest until onResult sees that upload finish. onResult receives each operation's
 * outcome and passes success or error to a main-looper Handler, so onSuccess and onError run on
 * the main thread.
 */
package com.weibo.planetvideo.composer.send.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;
import com.weibo.planetvideo.composer.send.a.b.DraftsChangedEvent;
import com.weibo.planetvideo.composer.send.a.a.PublishListener;
import com.weibo.planetvideo.composer.send.model.PublishResult;
import com.weibo.planetvideo.composer.send.model.SendException;
import com.weibo.planetvideo.composer.send.operation.BaseOperation;
import com.weibo.planetvideo.composer.send.operation.CoverUploadOperation;
import com.weibo.planetvideo.composer.send.operation.VideoUploadOperation;
import com.weibo.planetvideo.composer.send.upload.UploadProgressListener;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 文件说明:发送任务基类，包含一组operation
 */

public abstract class SendJob extends BaseSendJob implements BaseOperation.OperationListener {
    protected Draft draft;
    protected Bundle extras;
    protected ArrayList<BaseOperation> operations;
    /**
     * Set only by startPriorityOperations; once true, doSend neither re-notifies start nor
     * rebuilds operations, and submits nothing until finishing is set.
     */
    boolean started;
    /**
     * Set by onResult when the video upload finishes in priority mode; makes doSend submit only
     * the non-video operations.
     */
    boolean finishing;
    /**
     * Each submitted task's Future is kept here so cancelOperations can cancel them all.
     */
    protected ArrayList<Future> futures = new ArrayList<>();
    /**
     * Created lazily by addListener; onSuccess, cancelOperations and the progress notifiers
     * iterate it without a null check, so a listener must be added before they run.
     */
    private List<PublishListener> listeners; //task发布过程监听
    /**
     * Holds the latest operation failure; once set, each submission loop stops before queuing
     * further operations.
     */
    private SendException error;

    /**
     * Static single-thread executor: operations from every SendJob instance run one at a time in
     * the order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * handler
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    onSuccess();
                    break;
                case 1:
                    // The "error" entry holds the whole PublishResult placed there by onResult;
                    // only its exception is passed on.
                    PublishResult result = (PublishResult) msg.getData().getSerializable("error");
                    SendException e = result.getException();
                    onError(e);
                    break;
                case 2:
                    onComplete();
                    break;
            }
        }
    };

    public SendJob(StatisticsContext context, String id) {
        super(context, id);
    }


    /**
     * Must run before doSend or startPriorityOperations: it binds the draft, replaces jobId with
     * the draft's id and gives a fresh empty list that createOperations appends to.
     */
    public void initJob(Draft draft, Bundle extras) {
        LogUtils.d("Composer","BaseJob.initJob()");
        this.draft = draft;
        jobId = draft.getId();
        operations = new ArrayList<>();
        this.extras = extras;
    }

    protected abstract void onPrepare();

    /**
     * 同步视频附件信息
     *
     * @param other
     */
    public void syncVideoAttachment(Draft other) {
        // Copies the user-editable video fields from another draft onto this draft's attachment;
        // if either attachment is null nothing changes. Lists and the cover are shared by
        // reference, not copied.
        VideoAttachment vat = other.getVideoAttachment();
        VideoAttachment vat1 = draft.getVideoAttachment();
        if (vat == null) {
            return;
        }
        if (vat1 == null) {
            return;
        }
        vat1.subChannelId = vat.subChannelId;
        vat1.subChannelName = vat.subChannelName;
        vat1.channelId = vat.channelId;
        vat1.channelName = vat.channelName;
        vat1.contributeSource = vat.contributeSource;
        vat1.content = vat.content;
        vat1.recomTagList = vat.recomTagList;
        vat1.title = vat.title;
        vat1.reprintFrom = vat.reprintFrom;
        vat1.cover = vat.cover;
        // Sets back the same attachment object that was just updated in place.
        draft.setVideoAttachment(vat1);
    }


    /**
     * 创建发布流程, 包装类创建完成后，不可重写
     */
    @Override
    protected final void createOperation() {
        LogUtils.d("Composer","BaseJob.createOperation()");
        createOperations();
    }

    /**
     * 执行实际操作, 包装类执行完成后，不可重写
     */
    public final void doSend() {
        // Normal path: the first call notifies listeners, builds operations, runs onPrepare and
        // the sort, then queues every operation in sorted order. After startPriorityOperations, a
        // call before the video upload finishes queues nothing, and a call once finishing is set
        // queues only the non-video operations.
        LogUtils.d("Composer","BaseJob.doSend()");
        if (!started) {
            if (listeners != null) {
                for (PublishListener l : listeners) {
                    if (l == null) {
                        continue;
                    }
                    l.onPublishStart(this);
                }
            }
            createOperation();
        }
        // onPrepare and the sort run on every call, the finishing path included, so any change
        // onPrepare makes to the list is sorted before submission.
        onPrepare();
        sortOperations();
        if (finishing) {
            submitRemainingOperations();
            return;
        }

        if (started) {
            return;
        }

        if (operations != null && operations.size() > 0) {

            for (int i = 0; i < operations.size(); i++) {
                if (error != null) {
                    return;
                }
                // 每个operation分别提交执行
                operations.get(i).setListener(this);
                // Each operation is its own task on the shared executor, so they run one after
                // another in list order.
                Future f = executor.submit(operations.get(i));
                futures.add(f);
            }
        }

    }


    /**
     * Queues each operation except VideoUploadOperation instances, which startPriorityOperations
     * has already submitted.
     */
    private void submitRemainingOperations() {
        if (operations != null && operations.size() > 0) {

            for (int i = 0; i < operations.size(); i++) {
                if (error != null) {
                    return;
                }
                BaseOperation o = operations.get(i);
                if (o instanceof VideoUploadOperation) {
                    continue;
                }
                o.setListener(this);
                Future f = executor.submit(operations.get(i));
                futures.add(f);
            }
        }
    }

    /**
     * 只先提交视频上传操作，其余操作等视频上传完成后再提交
     */
    public final void startPriorityOperations() {
        // Marks started before building operations so a later doSend skips its own creation and
        // start notification; neither onPrepare nor sortOperations runs on this path.
        if (listeners != null) {
            for (PublishListener l : listeners) {
                if (l == null) {
                    continue;
                }
                l.onPublishStart(this);
            }
        }
        started = true; // 标记这个别走doSend()
        createOperation();
        if (operations != null && operations.size() > 0) {
            for (int i = 0; i < operations.size(); i++) {
                if (error != null) return;
                {
                    BaseOperation o = operations.get(i);
                    // Only video uploads are queued now; onResult queues the rest when the upload
                    // reports a null result.
                    if (o instanceof VideoUploadOperation) {
                        operations.get(i).setListener(this);
                        Future f = executor.submit(operations.get(i));
                        futures.add(f);
                    }
                }
            }
        }
    }


    /**
     * 根据实际需求创建相应的发布逻辑操作，子类可重写
     */
    protected void createOperations() {
        // 视频
        if (draft.getVideoAttachment() != null) {
            // With a video attachment the list gets the video upload followed by the cover upload;
            // without one it stays empty.
            VideoUploadOperation op = new VideoUploadOperation(context, draft.getVideoAttachment());
            op.setProgressListener(new UploadProgressListener() {

                @Override
                public void onProgressSpeed(float progress, long speed) {
                    notifyUploadProgress(progress, speed);
                }

                @Override
                public void onProgress(float progress) {
                    // Reported progress is 95% of the raw upload value, e.g. a raw 0.5 becomes
                    // 0.475 and a raw 1.0 becomes 0.95; the speed callback passes its values
                    // unscaled.
                    notifyProgress(progress * 0.95F);
                }

            });
            operations.add(op);
            CoverUploadOperation cover = new CoverUploadOperation(context, draft.getVideoAttachment());
            operations.add(cover);
        }

    }

    /**
     * 根据operation类型对发布任务进行排序，把EXTRA类型换到MAIN类型之前
     * 该方法需要在doSend()中调用
     */
    private void sortOperations() {

        // For each position i holding a MAIN operation, the first EXTRA operation after it is
        // swapped in. Trace: [MAIN a, MAIN b, EXTRA c] becomes [c, b, a] at i=0 and nothing
        // changes at i=1, so every EXTRA ends up ahead of every MAIN, but MAIN order is not kept.
        if (operations != null && operations.size() > 0) {
            for (int i = 0; i < operations.size(); i++) {
                for (int j = i + 1; j < operations.size(); j++) {
                    if (operations.get(i).getOperationType() == BaseOperation.OperationType.OPERATION_MAIN
                            && operations.get(j).getOperationType() == BaseOperation.OperationType.OPERATION_EXTRA) {
                        //交换顺序
                        BaseOperation o = operations.get(i);
                        operations.set(i, operations.get(j));
                        operations.set(j, o);
                        break;
                    }
                }
            }
        }
    }


    /**
     * 每个job需要根据实际需求重写发布成功的逻辑 注意只有主handler发出的状态才会触发
     * 成功回调
     */
    protected void onSuccess() {
        // Posts a DraftsChangedEvent, then tells each listener the job finished, passing null as
        // the second argument.
        MainThreadBus.getInstance().post(new DraftsChangedEvent());

        for (PublishListener l : new ArrayList<>(listeners)) { // a listener may end the job (DraftManager clears the list)
            if (l == null) {
                continue;
            }
            l.onPublishFinish(this, null);
        }
    }

    /**
     * 每个job需要根据实际需求重写发布失败的逻辑 注意只有主handler发出的状态才会触发
     * 失败回调
     */
    protected void onError(SendException e) {
        // Base failure handling only drops this draft's task from DraftManager; the exception
        // itself is not used here.
        DraftManager.getInstance().removeTask(draft.getId(), false, false);
    }

    protected void onComplete() {
    }

    @Override
    public void onResult(PublishResult result, BaseOperation o) {
        LogUtils.d("Composer","BaseJob.onOperationFinish()");
        // A result with an exception: record it, post the result to the main thread, run
        // onComplete on the calling thread, then cancel every submitted operation and clear the
        // listeners.
        if (result != null && result.getException() != null) {
            error = result.getException();
            // 执行出错 抛出handler信号
            Message msgException = new Message();
            msgException.what = 1;
            Bundle data = new Bundle();
            data.putSerializable("error", result);
            msgException.setData(data);
            handler.sendMessage(msgException); //发送错误

            onComplete();
            cancelOperations();

        } else if (result == null && o != null && o instanceof VideoUploadOperation) {
            onComplete();
            if (started) {
                finishing = true;
                submitRemainingOperations();
            }
        } else if (o != null) {
            // Any other result signals success only for MAIN operations, and each finished MAIN
            // operation posts its own success; in the doSend path the sorted EXTRA operations were
            // queued earlier on the single-thread executor, so they have already run.
            if (o.getOperationType() == BaseOperation.OperationType.OPERATION_MAIN) {
                handler.sendEmptyMessage(0);
                onComplete();
            }
        }
    }


    public Draft getDraft() {
        return draft;
    }

    public void cancelOperations() {
        // cancel(true) may interrupt an operation that is already running; tasks still queued are
        // not started.
        for (Future f : futures) {
            if (f != null) {
                f.cancel(true);
            }
        }
        // With the listeners cleared, this job sends no further start, progress or finish
        // callbacks.
        listeners.clear();
    }

    public void addListener(PublishListener listener) {
        // A CopyOnWriteArrayList lets other loops iterate while listeners are added or cleared; a
        // listener already present is not added twice.
        if (listeners == null) listeners = new CopyOnWriteArrayList<>();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Called from the video upload's progress callback with the already scaled value.
     */
    private void notifyProgress(float p) {
        for (PublishListener l : listeners) {
            if (l == null) {
                continue;
            }
            l.onProgress(this, p);
        }
    }

    /**
     * Forwards raw upload progress and speed to each non-null listener.
     */
    private void notifyUploadProgress(float progress, long speed) {
        for (PublishListener l : listeners) {
            if (l == null) {
                continue;
            }
            l.onSpeed(this, progress, speed);
        }
    }
}
