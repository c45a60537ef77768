/*
 * Deletes cached manifest files from the manifest cache directory, either all of them or only the
 * oldest ones beyond a count limit. A single shared instance exposes sweepCache, which runs a full
 * sweep directly on the calling thread. The nested task can also run the same sweep through
 * AsyncTask and hand the result to a weakly held callback. Trimming orders files by last-modified
 * time, so manifests whose time DashMpdCache.getCachedMpdPath refreshes are kept longest. A file
 * named .policy is never deleted.
 */
package com.sina.weibo.player.dash;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sina.weibo.player.cache.CacheKeys;
import com.weibo.planetvideo.framework.utils.FileUtils2;
import com.sina.weibo.player.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class DashCacheSweeper {
    private static final String TAG = DashCacheSweeper.class.getSimpleName();

    private static DashCacheSweeper instance;

    /**
     * Lazily creates the shared instance; the second null check inside the class lock stops a
     * thread that waited on the lock from building another one.
     */
    public static DashCacheSweeper getInstance() {
        if(instance == null) {
            synchronized (DashCacheSweeper.class) {
                if(instance == null) {
                    instance = new DashCacheSweeper();
                }
            }
        }
        return instance;
    }

    public void sweepCache() {
        // Calls sweep directly instead of executing the task, so deletion runs synchronously on
        // the caller's thread and no callback is notified.
        new SweepTask().sweep(true);
    }

    public interface SweepCallback {
        void onResult(Integer sweepFileSize);
    }

    private static class SweepTask extends AsyncTask<Boolean, Integer, Integer> {
        /**
         * Held weakly so a pending task does not keep the callback's owner reachable;
         * notifyListener skips the call once it has been collected.
         */
        private WeakReference<SweepCallback> listener;

        @Override
        protected Integer doInBackground(Boolean... sweepAllParams) {
            return sweep(sweepAllParams);
        }

        @Override
        protected void onPostExecute(Integer sweepFileSize) {
            notifyListener(sweepFileSize);
        }

        protected Integer sweep(Boolean... sweepAllParams) {
            // Only a single non-null argument supplies the flag; no argument, several arguments or
            // a null one fall back to trimming.
            boolean sweepAll = sweepAllParams != null && sweepAllParams.length == 1
                    && sweepAllParams[0] != null ? sweepAllParams[0] : false;
            Integer sweepFileSize = null;
            File[] cacheFiles = listCacheFiles();

            // A missing folder, an unreadable one and an empty one all end here with a null result
            // and nothing deleted.
            if(cacheFiles == null || cacheFiles.length <= 0) {
                return null;
            }
            if(sweepAll) {
                // The count is taken from every listed entry, including a .policy file that
                // deleteFiles then skips.
                sweepFileSize = cacheFiles.length;
                deleteFiles(Arrays.asList(cacheFiles));
            } else {
                // This branch leaves sweepFileSize null, so only a full sweep reports a count.
                List<File> sweepList = selectExcessFiles(Arrays.asList(cacheFiles));
                deleteFiles(sweepList);
            }
            return sweepFileSize;
        }

        protected void notifyListener(Integer sweepFileSize) {
            if (listener != null) {
                SweepCallback callback = listener.get();
                if (callback != null) {
                    callback.onResult(sweepFileSize);
                }
            }
        }

        /**
         * Returns null when the configured folder path is empty or does not exist; File.listFiles
         * also yields null if the path is not a directory or cannot be read.
         */
        private File[] listCacheFiles() {
            String folder = CacheKeys.getOrCreateCacheDirs().manifestDir;
            Logger.logDebug(TAG, "folder", folder);
            if(TextUtils.isEmpty(folder)){
                return null;
            }
            File file = new File(folder);
            if(!file.exists()){
                return null;
            }
            return file.listFiles();
        }

        /**
         * Returns null, so nothing is deleted, while there are at most 500 entries. Above that it
         * selects all but the 250 newest: with 620 files, sweepCount becomes 620 - 250 = 370 and
         * the 370 oldest are returned, leaving 250.
         */
        private List<File> selectExcessFiles(List<File> files) {
            if(files == null) {
                return null;
            }
            int currentCount = files.size();
            int capacity = 500;
            int sweepCount = capacity / 2;
            if(currentCount <= capacity) {
                Logger.logDebug(TAG, "current count = " + currentCount, "capacity = " + capacity);
                return null;
            }
            sweepCount = currentCount - sweepCount;
            Comparator<File> comparator = new Comparator<File>(){
                @Override
                public int compare(File o1, File o2) {
                    // Compares the sign of the long difference instead of casting it to int, which
                    // could truncate a large time gap into the wrong sign; equal times give 0.
                    long diff = o1.lastModified() - o2.lastModified();
                    if (diff > 0) {
                        return 1;
                    } else if (diff < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };
            return topK(files, sweepCount, comparator);
        }

        // Returns the k smallest elements in comparator order.
        private <T> List<T> topK(List<T> elements, int k, Comparator<T> comparator) {
            // Returns null for a null or empty list, a null comparator or k outside 1..size; when
            // k equals the size the input list itself comes back in its original order, not
            // sorted.
            if(elements == null || elements.isEmpty()
                    || k <= 0 || k > elements.size() || comparator == null) {
                return null;
            }
            if(k == elements.size()) {
                return elements;
            }
            // Keeps result sorted ascending and never longer than k, so each element costs one
            // binary search and at most one removal instead of sorting the whole list.
            LinkedList<T> result = new LinkedList<>();
            int insertIndex;
            for(T element : elements) {
                insertIndex = 0;
                if(result.isEmpty()) {
                    result.add(insertIndex, element);
                } else {
                    int low = 0;
                    int high = result.size() - 1;
                    // Binary search for the first position whose element compares greater than the
                    // new one; equal elements land after existing ones, so earlier inputs win
                    // ties, and insertIndex ends equal to low.
                    while(low <= high){
                        int middle = (low + high) / 2;
                        if(comparator.compare(element, result.get(middle)) < 0) {
                            high = middle - 1;
                        } else {
                            low = middle + 1;
                        }
                        insertIndex = low;
                    }
                    result.add(insertIndex, element);
                }
                // Dropping the last, largest entry keeps the k smallest seen so far. With k = 2
                // and times 5, 3, 9, 1: [5], [3, 5], [3, 5, 9] trimmed to [3, 5], then [1, 3, 5]
                // trimmed to [1, 3].
                if(result.size() > k) {
                    result.removeLast();
                }
            }

            return result;
        }

        private void deleteFiles(List<File> sweepList) {
            if(sweepList == null) {
                return;
            }
            Logger.logDebug(TAG, "sweep file size = " + sweepList.size());
            for(File file : sweepList){
                // Null entries and any file named .policy are skipped; every other entry is passed
                // to FileUtils2.deleteRecursive one at a time.
                if(file == null || TextUtils.equals(".policy", file.getName())) {
                    continue;
                }
                FileUtils2.deleteRecursive(file);
            }
        }
    }
}
