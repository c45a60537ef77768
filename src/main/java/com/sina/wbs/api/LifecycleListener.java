/*
 * Callbacks for core stages: core change, installed, fetched, configured, loaded.
 */
package com.sina.wbs.api;

public interface LifecycleListener {

	void onCoreChanged(int coreSetup);

	void onInstalled();

	void onFetched();

	void onConfigured();

	void onLoaded();
}
