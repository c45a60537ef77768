/*
 * Value object for one emotion: three language names, a drawable resource id, an optional image
 * path on disk, a sort position and a recent-use description. Two emotions count as equal when
 * they share a real resource id or the same non-empty simplified name, so entries from different
 * sources can still match.
 */
package com.weibo.planetvideo.framework.widget.emotion;

import android.text.TextUtils;

import java.io.Serializable;

public class Emotion implements Serializable {
    private String chsName;
    private String chtName;
    private String enName;
    /**
     * Index in the saved recent list; EmotionManager rewrites it before each row is stored, so a
     * reload keeps the order.
     */
    private int position = 0;
    /**
     * -1 marks an emotion with no resource id, as for ones read from package JSON; equals never
     * matches on resId at this value.
     */
    private int resId = -1;
    private String localPath;
    private String recentEmotionDes;
    public Emotion() {
    }

    public Emotion(String chsName, String chtName, String enName, int resId) {
        this.chsName = chsName;
        this.chtName = chtName;
        this.enName = enName;
        this.resId = resId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getChsName() {
        return chsName;
    }

    public void setChsName(String chsName) {
        this.chsName = chsName;
    }

    public String getChtName() {
        return chtName;
    }

    public void setChtName(String chtName) {
        this.chtName = chtName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRecentEmotionDes() {
        return recentEmotionDes;
    }

    public void setRecentEmotionDes(String recentEmotionDes) {
        this.recentEmotionDes = recentEmotionDes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Emotion)) {
            return false;
        }
        Emotion that = (Emotion) obj;
        // Example: resIds 5 and 5 match; resIds -1 and -1 fall through to the name test, which
        // checks the argument's name first, so a null or empty name there never matches.
        return (that.getResId() == this.resId && that.getResId() != -1 && this.resId != -1) ||
                (!TextUtils.isEmpty(that.getChsName()) && that.getChsName().equals(this.getChsName()));
    }
}
