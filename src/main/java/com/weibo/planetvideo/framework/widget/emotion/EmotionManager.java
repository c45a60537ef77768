/*
 * Keeps app-wide emotion state in static fields: the emotion packages shown in the panel, and the
 * recent-use list, newest first. init fills the default package from EmotionRegistry once.
 * addRecent updates the recent list in memory, and saveRecentEmotions rewrites the emotion table
 * from a snapshot of it on a background runner. loadRecentEmotions fills the list from the table
 * only while the list is still empty, and buildRecentPackage wraps a copy of the list for display.
 */
package com.weibo.planetvideo.framework.widget.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.datebase.DatabaseFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Shared static state. recentEmotions is read, changed and replaced while holding the class lock.
 */
public class EmotionManager {
    public static HashMap<String, Emotion> emotionsByChsName = new HashMap<>();
    public static SparseArray<Emotion> emotionsByResId = new SparseArray<>();
    public static ArrayList<EmotionPackage> emotionPackages = new ArrayList<>();
    public static ArrayList<EmotionPackage> localPackages = new ArrayList<>();
    public static ArrayList<Emotion> recentEmotions = new ArrayList<>();
    /**
     * Lists the registry's emotions as the panel's package, once. Each carries its bracketed
     * name, the text SpannableParser draws as the emotion's image.
     */
    public static void init() {
        // The emptiness check is the only guard, so the registry is loaded once unless the list is
        // emptied.
        if (emotionPackages.isEmpty()) {
            EmotionRegistry.load();
            ArrayList<Emotion> emotions = new ArrayList<>();
            for (Emotion e : EmotionRegistry.getEmotions()) {
                emotions.add(new Emotion("[" + e.getChsName() + "]", e.getChtName(), e.getEnName(), e.getResId()));
            }
            EmotionPackage pkg = new EmotionPackage();
            pkg.setEmotions(emotions);
            emotionPackages.add(pkg);
        }
    }

    /**
     * 最近使用的表情列表
     */
    public static synchronized void addRecent(Emotion emotion) {

        // Every entry equal under Emotion.equals is removed, not just the first, so a reused
        // emotion moves to the front instead of appearing twice.
        for (Iterator<Emotion> iterator = EmotionManager.recentEmotions.iterator(); iterator
                .hasNext(); ) {
            Emotion recentEmotion = iterator.next();
            if (emotion.equals(recentEmotion)) {
                iterator.remove();
            }
        }

        EmotionManager.recentEmotions.add(0, emotion);

        // Example: with 20 entries, adding a new one makes 21, and the entry at index 20, the
        // least recently used, is dropped.
        if (EmotionManager.recentEmotions.size() > 20) {
            EmotionManager.recentEmotions.remove(EmotionManager.recentEmotions.get(20));
        }
    }

    public static void saveRecentEmotions() {
        AsyncTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DatabaseFactory databaseFactory = AppCore.getInstance().getService(DatabaseFactory.class);
                EmotionDao emotionDao = databaseFactory.getDatabase(EmotionDataBase.class, "emotion").emotionDao();

                // Stored rows are deleted one by one, by resId, before the fresh list is written,
                // so rows no longer in the list go away.
                List<Emotion> oldEmotion = emotionDao.loadAll();
                if (oldEmotion != null && oldEmotion.size() > 0) {
                    for(Emotion model : oldEmotion) {
                        emotionDao.delete(model);
                    }
                }
                List<Emotion> recent;
                // The list is copied under the class lock so addRecent cannot change it while the
                // rows are written.
                synchronized (EmotionManager.class) {
                    recent = recentEmotions != null ? new ArrayList<>(recentEmotions) : null;
                }
                if (recent != null && recent.size() > 0) {
                    for (int i = 0; i < recent.size(); i++) {
                        Emotion emotion = recent.get(i);
                        // Each position is the entry's index, so loadAll's ascending order
                        // restores newest first.
                        emotion.setPosition(i);
                        emotionDao.insert(emotion);
                    }
                }
            }
        });
    }

    public static void loadRecentEmotions() {
        RecentEmotionLoader recentEmotionLoader = new RecentEmotionLoader();
        AsyncTaskRunner.getInstance().execute(recentEmotionLoader);
    }

    private static class RecentEmotionLoader extends ExtendedAsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objects) {
            // The table is read outside the lock and the check is repeated under it, so an emotion
            // added meanwhile by addRecent is not overwritten by the stored list.
            if (recentEmotions == null || recentEmotions.size() <= 0) {
                ArrayList<Emotion> stored = (ArrayList<Emotion>) AppCore.getInstance().getService(DatabaseFactory.class).getDatabase(EmotionDataBase.class, "emotion").emotionDao().loadAll();
                synchronized (EmotionManager.class) {
                    if (recentEmotions == null || recentEmotions.size() <= 0) {
                        recentEmotions = stored;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    public static boolean isDefaultResId(Integer resId) {
        // -1 is the resId of an emotion with no resource; a null argument throws
        // NullPointerException when unboxed.
        return resId.intValue() == -1;
    }

    public static Drawable loadDrawable(Emotion emotion) {
        Drawable drawable = null;
        String localPath = emotion.getLocalPath();
        // Returns null when there is no local path; otherwise it wraps decodeFile's result, which
        // is null if the file cannot be decoded.
        if (!TextUtils.isEmpty(localPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    public static EmotionPackage buildRecentPackage(Context context) {
        EmotionPackage pkg = new EmotionPackage();
        pkg.setPackageId("com.sina.recent");
        pkg.setDisplayOnly(false);
        // clone copies the list but not the emotions, so later addRecent calls do not change the
        // package, while the same Emotion objects stay shared.
        pkg.setEmotions((ArrayList<Emotion>)recentEmotions.clone());
        pkg.setName("emotion_recent");
        return pkg;
    }
}
