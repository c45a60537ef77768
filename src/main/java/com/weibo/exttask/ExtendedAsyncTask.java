package com.weibo.exttask;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 功能增强版，基本替代AsyncTask
 */
public abstract class ExtendedAsyncTask<Params, Progress, Result>{
    private static final String LOG_TAG = "ExtendedAsyncTask";
    /**
     * Message codes that sHandler dispatches on the main thread: deliver the result, deliver
     * progress, deliver cancellation.
     */
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;
    private static final int MESSAGE_POST_CANCEL = 3;
    /**
     * Indicates the current status of the task. Each status will be set only once
     * during the lifetime of a task.
     */
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }
    /**
     * Volatile because execute() writes it on the calling thread, finish() writes it on the main
     * thread, and getStatus() may read it from any thread. It moves PENDING -> RUNNING ->
     * FINISHED. A cancelled task or a failed doInBackground never reaches FINISHED.
     */
    private volatile Status mStatus = Status.PENDING;
    /**
     * task priority
     */
    private int mPriority = Process.THREAD_PRIORITY_BACKGROUND;
    /**
     * doInBackground params
     */
    Params[] mParams;
    private long startTime;
    /**
     * Bound to the main looper, so onPostExecute, onProgressUpdate and onCancelled always run on
     * the UI thread, whichever pool thread posts.
     */
    private Handler sHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            TaskMessage message = (TaskMessage) msg.obj;
            switch (msg.what) {
            case MESSAGE_POST_RESULT:
                message.task.finish(message.data[0]);
                msg.obj = null;
                break;
            case MESSAGE_POST_PROGRESS:
                message.task.onProgressUpdate(message.data);
                break;
            case MESSAGE_POST_CANCEL:
                message.task.onCancelled();
                break;
            }
            
        }
    };
    /**
     * Runs on the thread that calls execute or schedule, before the task reaches the executor.
     */
    protected void onPreExecute() {
    }
    
    /**
     * Runs on a pool thread at the priority copied into the worker. It gets the params set through
     * setmParams before execute.
     */
    protected abstract Result doInBackground(Params... params);
    
    protected void onPostExecute(Result result) {
    }
    protected void onProgressUpdate(Progress... values) {
    }
    
    protected void onCancelled() {
    }
    /**
     * May be called from doInBackground. The values reach onProgressUpdate later, on the main
     * thread.
     */
    protected void publishProgress(Progress... values) {
        sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                new TaskMessage<Progress>(this, values)).sendToTarget();
    }
    /**
     * Status turns FINISHED only after onPostExecute returns, so getStatus() still reports RUNNING
     * inside that callback.
     */
    private void finish(Result result) {
        onPostExecute(result);
        mStatus = Status.FINISHED;
    }
    /**
     * Params and priority are fields rather than constructor arguments because the worker is
     * created when the task is built. execute and schedule fill them in later.
     */
    protected abstract static class WorkerCallable<Params, Result> implements
            Callable<Result> {
    	int priority = Process.THREAD_PRIORITY_BACKGROUND;
        Params[] params;
    }
    private final WorkerCallable<Params, Result> mWorker = new WorkerCallable<Params, Result>() {
        public Result call() {
        	// Sets the OS priority of the pool thread. It stays on that thread for later tasks
        	// unless they reset it.
        	ThreadUtils.setThreadPriority(priority);
            return doInBackground(params);
        }
    };
    /**
     * done() runs on whichever thread completes or cancels the future. It only posts to sHandler,
     * so user callbacks never run here.
     */
    private final FutureTask<Result> mFuture = new PriorityFutureTask<Result>(mWorker) {
        @Override
        @SuppressWarnings("unchecked")
        protected void done() {
            Result result = null;
            try {
                // Does not block: done() is called only after the future has completed.
                result = get();
            } catch (InterruptedException e) {
                // An interrupt is only logged. Execution falls through and posts a null result.
                Log.w(LOG_TAG, e);
            } catch (ExecutionException e) {
                // A failure in doInBackground is rethrown on the completing thread. Nothing is
                // posted, so neither onPostExecute nor onCancelled runs and the status stays
                // RUNNING.
                throw new RuntimeException(
                        "An error occured while executing doInBackground()", e.getCause());
            } catch (CancellationException e) {
                // Cancellation posts onCancelled instead of a result, with null data.
                sHandler.obtainMessage(MESSAGE_POST_CANCEL,
                        new TaskMessage<Result>(
                                ExtendedAsyncTask.this, (Result[]) null)).sendToTarget();
                return;
            } catch (Throwable t) {
                throw new RuntimeException(
                        "An error occured while executing doInBackground()", t);
            }
            sHandler.obtainMessage(MESSAGE_POST_RESULT,
                    new TaskMessage<Result>(ExtendedAsyncTask.this, result)).sendToTarget();
        }
    };
    
    /**
     * task priority
     * @return
     */
    private int getmPriority() {
        return mPriority;
    }
    /**
     * @param mPriority
     */
    public void setmPriority(AsyncUtils.Priority mPriority) {
    	// Null selects NORM_PRIORITY. The same value is copied into the worker as the OS thread
    	// priority at execute time, and into the future as its queue priority.
    	if(mPriority == null){
    		mPriority = AsyncUtils.Priority.NORM_PRIORITY;
    	}
        this.mPriority = mPriority.getValue();
        if(mFuture != null){
        	((PrioritizedTask) mFuture).setPriority(mPriority);
        }
    }
    
    /**
     * doInBackground params
     * @return
     */
    private Params[] getmParams() {
        return mParams;
    }
    /**
     * doInBackground params
     */
    public void setmParams(Params[] mParams) {
        this.mParams = mParams;
    }
    
	/**
	 * Returns the current status of this task.
	 * 
	 * @return The current status.
	 */
	public final Status getStatus() {
		return mStatus;
	}
	/**
	 * Returns true if this task was cancelled before it completed normally. If
	 * you are calling {@link #cancel(boolean)} on the task, the value returned
	 * by this method should be checked periodically from
	 * {@link #doInBackground(Object[])} to end the task as soon as possible.
	 * 
	 * @return true if task was cancelled before it completed
	 * @see #cancel(boolean)
	 */
	public final boolean isCancelled() {
		return mFuture.isCancelled();
	}

	/**
	 * <p>
	 * Attempts to cancel execution of this task. This attempt will fail if the
	 * task has already completed, already been cancelled, or could not be
	 * cancelled for some other reason. If successful, and this task has not
	 * started when <tt>cancel</tt> is called, this task should never run. If
	 * the task has already started, then the <tt>mayInterruptIfRunning</tt>
	 * parameter determines whether the thread executing this task should be
	 * interrupted in an attempt to stop the task.
	 * </p>
	 * 
	 * <p>
	 * If the cancellation succeeds, {@link #onCancelled()} is invoked on the
	 * UI thread and {@link #onPostExecute(Object)} is not invoked.
	 * </p>
	 * 
	 * @param mayInterruptIfRunning
	 *            <tt>true</tt> if the thread executing this task should be
	 *            interrupted; otherwise, in-progress tasks are allowed to
	 *            complete.
	 * 
	 * @return <tt>false</tt> if the task could not be cancelled, typically
	 *         because it has already completed normally; <tt>true</tt>
	 *         otherwise
	 * 
	 * @see #isCancelled()
	 * @see #onCancelled()
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mFuture.cancel(mayInterruptIfRunning);
	}

	/**
	 * Waits if necessary for the computation to complete, and then retrieves
	 * its result.
	 * 
	 * @return The computed result.
	 * 
	 * @throws CancellationException
	 *             If the computation was cancelled.
	 * @throws ExecutionException
	 *             If the computation threw an exception.
	 * @throws InterruptedException
	 *             If the current thread was interrupted while waiting.
	 */
	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	/**
	 * Waits if necessary for at most the given time for the computation to
	 * complete, and then retrieves its result.
	 * 
	 * @param timeout
	 *            Time to wait before cancelling the operation.
	 * @param unit
	 *            The time unit for the timeout.
	 * 
	 * @return The computed result.
	 * 
	 * @throws CancellationException
	 *             If the computation was cancelled.
	 * @throws ExecutionException
	 *             If the computation threw an exception.
	 * @throws InterruptedException
	 *             If the current thread was interrupted while waiting.
	 * @throws TimeoutException
	 *             If the wait timed out.
	 */
	public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
	        TimeoutException {
	    return mFuture.get(timeout, unit);
	}
	/**
	 * execute the task
	 * @param executor the executor that runs the task
	 * @return
	 */
	public final ExtendedAsyncTask<Params, Progress, Result> execute(Executor executor) {
        // A task runs at most once. A second execute or schedule throws, whether the first run is
        // still going, finished, or was cancelled (a cancelled task stays RUNNING).
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        // Set before onPreExecute, so an execute call made from inside onPreExecute throws.
        mStatus = Status.RUNNING;

        onPreExecute();

        // Params and priority are read here. A setmParams call made after this point is not seen
        // by doInBackground.
        mWorker.params = getmParams();
        mWorker.priority = getmPriority();
        executor.execute(mFuture);
        return this;
    }
    
	/**
	 * schedule the task
	 * @param delay time
	 * @param unit time unit
	 * @param pool the pool that runs the task after the delay
	 * @param business
	 * @return
	 */
    public final ExtendedAsyncTask<Params, Progress, Result> schedule(long delay,TimeUnit unit,AsyncExecutorPool pool,AsyncUtils.Business business) {
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        mStatus = Status.RUNNING;

        // onPreExecute runs now, not when the delay expires.
        onPreExecute();

        mWorker.params = getmParams();
        mWorker.priority = getmPriority();
        pool.schedule(mFuture,delay,unit,business);
        return this;
    }
    
    /**
     * Carries the task and its payload to the main-thread handler. A result travels as a
     * one-element array.
     */
    private static class TaskMessage<Data> {
        final ExtendedAsyncTask task;
        final Data[] data;

        TaskMessage(ExtendedAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
