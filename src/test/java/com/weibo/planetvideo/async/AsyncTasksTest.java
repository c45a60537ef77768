/*
 * Runs ExtendedAsyncTask subclasses through AsyncTaskRunner's business pools (CPU, SINGLE, LOW_IO)
 * and checks the order and thread of each step. Task writes every step into the shared events
 * list, tagging whether it ran on the main looper. until idles Robolectric's main looper in small
 * steps so that posted progress, results and cancellations are delivered. The tests cover one
 * task's normal path, SINGLE running tasks in order and skipping a cancelled one, and a throwing
 * task delivering nothing.
 */
package com.weibo.planetvideo.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.AsyncUtils;
import com.weibo.exttask.ExtendedAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Background work as the app runs it through AsyncTaskRunner and AsyncUtils' pools. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTasksTest {
    /**
     * Written from pool threads and the main thread, so the list is synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new java.util.ArrayList<>());

    /** Records where each step runs; "fail" makes doInBackground throw, a latch holds it. */
    private class Task extends ExtendedAsyncTask<String, Integer, String> {
        final CountDownLatch hold;

        Task(String name, CountDownLatch hold) {
            this.hold = hold;
            // execute is called without arguments, so the name set here is what doInBackground
            // reads as params[0].
            setmParams(new String[]{name});
        }

        @Override
        protected String doInBackground(String... params) {
            // Tagged " main" only if on the main looper, so a plain "run x" shows the work ran off
            // it.
            events.add("run " + params[0] + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
            try {
                if (hold != null) {
                    // The latch's result is ignored: after the 5 s limit the task simply goes on.
                    hold.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                return null;
            }
            if ("fail".equals(params[0])) {
                throw new IllegalStateException("fail");
            }
            // The progress value reaches onProgressUpdate on the main thread before the result.
            publishProgress(50);
            return params[0] + " done";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            events.add("progress " + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            events.add(result + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        }

        @Override
        protected void onCancelled() {
            events.add("cancelled");
        }
    }

    private static boolean until(BooleanSupplier condition) {
        // At most 200 rounds of 20 ms, about 4 s of looper time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void resultAndProgressComeBackOnTheMainThread() {
        Task task = new Task("a", null);
        AsyncTaskRunner.getInstance().execute(task, AsyncUtils.Business.CPU);
        assertTrue(until(() -> events.contains("a done on main")));
        // The exact order proves progress reaches the main thread before the result and that the
        // work ran off it.
        assertEquals(List.of("run a", "progress 50", "a done on main"), events);
        assertSame(ExtendedAsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void singlePoolRunsInOrderAndACancelledTaskNeverRuns() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // The held first task occupies the single pool, so the others queue behind it.
        AsyncTaskRunner.getInstance().execute(new Task("first", hold), AsyncUtils.Business.SINGLE);
        Task second = new Task("second", null);
        AsyncTaskRunner.getInstance().execute(second, AsyncUtils.Business.SINGLE);
        AsyncTaskRunner.getInstance().execute(new Task("third", null), AsyncUtils.Business.SINGLE);
        // Cancelled while still queued, so it must never run.
        assertTrue(second.cancel(false));
        hold.countDown();
        assertTrue(until(() -> events.contains("third done on main") && events.contains("cancelled")));
        // second is missing: only first and third ran, in submission order.
        assertEquals(List.of("run first", "run third"), events.stream().filter(e -> e.startsWith("run")).collect(java.util.stream.Collectors.toList()));
        assertTrue(second.isCancelled());
    }

    @Test
    public void failedBackgroundWorkDeliversNothing() {
        Task failing = new Task("fail", null);
        AsyncTaskRunner.getInstance().execute(failing, AsyncUtils.Business.LOW_IO);
        AsyncTaskRunner.getInstance().execute(new Task("after", null), AsyncUtils.Business.LOW_IO);
        assertTrue(until(() -> events.contains("after done on main")));
        assertTrue(until(() -> events.contains("run fail")));
        // A last idle lets any late callback of the failed task be delivered before checking.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(events.stream().noneMatch(e -> e.startsWith("fail") || e.equals("cancelled")));
        // A task whose work threw never reaches FINISHED.
        assertNotSame(ExtendedAsyncTask.Status.FINISHED, failing.getStatus());
    }
}
