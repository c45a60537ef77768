/*
 * Creates files under a retention STRATEGY and named SharedPreferences. Each STRATEGY constant
 * carries a fixed int code, from 0 for TEMP to 5 for SD_CARD, read with getValue.
 */
package com.sina.wbs.common.storage;

import android.content.SharedPreferences;

import java.io.File;

public interface StorageManager {
	/**
	 * 创建文件
	 */
	File createFile(String name, STRATEGY strategy);

	/**
	 * 创建SharedPreferences
	 */
	SharedPreferences createSharedPreferences(String prefName);

	enum STRATEGY {
		TEMP(0),
		EXPIRED(1),
		LIMIT(2),
		KEEP(3),
		ROOT_KEEP(4),
		SD_CARD(5);

		private int value;
		STRATEGY(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}
}
