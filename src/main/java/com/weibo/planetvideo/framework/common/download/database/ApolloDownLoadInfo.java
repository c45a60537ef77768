/*
 * One download record, stored as a row of apolloDownLoad. setData fills a new record's descriptive
 * fields and gives it a fresh id.
 */
package com.weibo.planetvideo.framework.common.download.database;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.UUID;

public class ApolloDownLoadInfo implements Serializable {

    public static final String DEFAULT_SPACE = "ApolloDefaultDownloadSpace";

    public String infoId;

    public long totalSize = -1;
    public long downloadSize = -1;
    public String interceptClass; // 拦截器
    public int state;
    public String title;
    public String url;
    public String savePath;
    public String space;
    public String extras;

    public boolean wheatherWatch = false;
    public boolean wheatherRestoreToPhoto = false;

    /**
     * Because the class is Serializable, a record serializes only if extraObject is null or is
     * itself Serializable.
     */
    public Object extraObject;

    public long hasDownSize;

    public void setData(String title, String savePath, String url, String space, String extras, Class<?> c) {
        this.title = title;
        this.savePath = savePath;
        this.url = url;
        // Each call makes a new random UUID, so calling setData again changes the record's
        // identity. state is left unchanged, and a null class leaves interceptClass as it was.
        infoId = UUID.randomUUID().toString();
        if (c != null) {
            interceptClass = c.getName();
        }
        if (TextUtils.isEmpty(space)) {
            this.space = DEFAULT_SPACE;
        } else {
            this.space = space;
        }
        this.extras = extras;
    }
}
