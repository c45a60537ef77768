/*
 * Serializable download record whose public fields mirror the apolloDownLoad table columns, plus
 * hasDownSize and extraObject, which have no column. setData fills the descriptive fields and
 * assigns a fresh random infoId.
 */
package com.weibo.planet.framework.common.download.database;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.UUID;

public class ApolloDownLoadInfo implements Serializable {

    public final static String DEFAULT_SPACE = "ApolloDefaultDownloadSpace";

    public String infoId;

    public long totalSize = -1;

    public long downloadSize = -1;

    public long hasDownSize;

    public String interceptClass;

    public int state;

    public String title;

    public String url;

    public String savePath;

    public String space;

    public Object extraObject;

    public String extras;

    public boolean wheatherWatch = false;

    public boolean wheatherRestoreToPhoto = false;

    public void setData(String title, String savePath, String url, String space, String extras, Class<?> interceptClass) {
        this.title = title;
        this.savePath = savePath;
        this.url = url;
        // Each call replaces infoId with a new random UUID, so calling setData again gives the
        // record a different primary key.
        infoId = UUID.randomUUID().toString();
        // A null class leaves any earlier interceptClass name in place.
        if (interceptClass != null) {
            this.interceptClass = interceptClass.getName();
        }
        // A null or empty space falls back to DEFAULT_SPACE.
        if (TextUtils.isEmpty(space)) {
            this.space = DEFAULT_SPACE;
        } else {
            this.space = space;
        }
        this.extras = extras;
    }


}
