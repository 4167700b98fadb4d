/*
 * Static entry point: init stores an app key and version, then passes a debug flag to one lazily
 * created, shared CloudConfigManager that serves update checks and advertisement loading. Every
 * call rechecks that the key is non-empty and the version nonzero, throwing
 * IllegalArgumentException otherwise, so init must come first.
 */
package com.jalvonex.tpl.core;

import android.content.Context;
import android.text.TextUtils;

import com.jalvonex.tpl.core.manager.CloudConfigManager;
import com.jalvonex.tpl.core.model.Advertisement;

/**
 * 后台功能统一入口
 */
public class CoreFacade {

	private static CloudConfigManager instance;
	private static String appKey;
	private static int version;

	private static synchronized void ensureInitialized() {
		if (TextUtils.isEmpty(appKey) || version == 0) {
			throw new IllegalArgumentException("AppFacCore not initialized, please invoke AppFac.init() first!");
		}
		if (instance == null) {
			instance = new CloudConfigManager();
		}
	}

	public static void init(String appKey, int version, boolean isDebug) {
		CoreFacade.appKey = appKey;
		CoreFacade.version = version;
		// Runs after both fields are assigned so the check sees the new values and the manager
		// exists before init is called on it.
		ensureInitialized();
		instance.init(isDebug);
	}

	public static void checkUpdate(final Context context, final ListenerAdapter listenerAdapter) {
		ensureInitialized();
		instance.checkUpdate(context, listenerAdapter);
	}

	public static void fetchAdvertisement(final ResultCallback<Advertisement> cb) {
		ensureInitialized();
		instance.loadSplashConfig(cb);
	}

	public static String getAppKey() {
		return appKey;
	}

	public static int getVersion() {
		return version;
	}
}
