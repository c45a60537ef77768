/*
 * Read access to stored download records; getAll returns every record.
 */
package com.weibo.planetvideo.framework.common.download.database;

import java.util.List;

public interface ApolloDownLoadInfoDao {

    List<ApolloDownLoadInfo> getAll();
}
