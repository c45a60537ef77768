/*
 * Keeps one user's A/B map for one mode in memory. The map is loaded from ABStorage on
 * construction and written back as JSON by a background task. The default mode "ab_mode_online"
 * holds server values, and subclasses pass their own mode.
 */
package com.weibo.planetvideo.framework.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.AsyncUtils;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.utils.ThreadUtils;

import java.util.Map;

public class ABStore {
    protected String uid;
    protected String mode;
    /**
     * volatile so that a map swapped in by setMap, load or a subclass is seen by threads that read
     * it.
     */
    protected volatile Map<String, String> configMap;
    protected Context context;

    public ABStore(String uid, Context context) {
        this(uid, context, "ab_mode_online");
    }

    public ABStore(String uid, Context context, String mode) {
        this.mode = mode;
        this.uid = uid;
        this.context = context;
        load();
    }

    public void load() {
        // Loads only when the map is null or empty, so a filled map is never replaced by stored
        // data.
        if (configMap == null || configMap.size() <= 0)
            configMap = ABStorage.load(context, uid, mode);
    }

    public String get(String key) {

        // A null or empty key, or a null map, yields null.
        return TextUtils.isEmpty(key) || configMap == null ? null : configMap.get(key);
    }

    public void setMap(Map<String, String> map) {
        // The caller's map is kept by reference, so later changes to it show up in reads.
        configMap = map;
    }

    public Map<String, String> getMap() {
        return configMap;
    }

    public void saveAsync(final String content) {
        // The task is built and submitted from the UI thread, and the database write runs in
        // doInBackground under the HIGH_IO business group.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ABSaveTask saveTask = new ABSaveTask(ABStore.this.context, ABStore.this.uid, ABStore.this.mode, content);
                AsyncTaskRunner.getInstance().execute(saveTask, AsyncUtils.Business.HIGH_IO);

            }
        });
    }

    protected static class ABSaveTask extends ExtendedAsyncTask<Object, Object, Object> {
        private String uid;
        private String mode;
        private String content;
        private Context context;

        public ABSaveTask(Context context, String uid, String mode, String content) {
            this.context = context;
            this.uid = uid;
            this.mode = mode;
            this.content = content;
        }

        @Override
        protected Object doInBackground(Object... params) {
            ABStorage.store(context, uid, mode, content);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            //刷新顶层状态
            ABModeHolder.init();
        }
    }
}
