/*
 * Common Room base type that DatabaseFactory's type bound requires.
 */
package com.weibo.planetvideo.framework.common.datebase;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
}
