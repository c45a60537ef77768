/*
 * Declares a storage contract for named SharedPreferences, optionally scoped to a
 * PassbookProvider, and for serialized objects saved and loaded by name, filename and STRATEGY. It
 * also declares a cleanUp hook, leaving it to implementations where each strategy's data lives and
 * when it is removed.
 */
package com.weibo.planetvideo.framework.common.storage;

import android.content.SharedPreferences;

import com.weibo.planetvideo.framework.account.PassbookProvider;

import java.io.IOException;

public interface StorageManager {

	/**
	 * Each constant carries a fixed int from 0 to 3, returned by getValue.
	 */
	public static enum STRATEGY{
		TEMP(0),
		EXPIRED(1),
		LIMIT(2),
		KEEP(3);
		private int value;
		private STRATEGY(int value){this.value = value;}
		
		public int getValue() {
			return value;
		}
	}
	public SharedPreferences getPreferences(String name);

	public SharedPreferences getUserPreferences(String name, PassbookProvider userController);

	public <T> T loadUserObject(PassbookProvider userController, final String name, final String filename,
			STRATEGY strategy, ClassLoader classLoader)
			throws IOException, ClassNotFoundException;

	public <T> T loadObject(final String name, final String filename,
			STRATEGY strategy, ClassLoader classLoader)
			throws IOException, ClassNotFoundException;

	public void cleanUp();

	public void saveObject(final Object object, PassbookProvider userController,
			final String name, final String filename, STRATEGY strategy)
			throws IOException;
}
