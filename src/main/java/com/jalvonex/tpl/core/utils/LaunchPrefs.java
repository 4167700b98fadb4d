/*
 * The "launch" preferences of the app (through MobSDK's context): whether the guide pages were
 * seen, and an update download that stopped with an error (its url and file path) to be cleared
 * or resumed by the next download.
 */
package com.jalvonex.tpl.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

public class LaunchPrefs {
	private static final String KEY_GUIDE_SHOWN = "guide_shown";
	private static final String KEY_UPDATING = "updating";
	private static final String KEY_PENDING_URL = "pending_url";
	private static final String KEY_PENDING_PATH = "pending_path";

	private static SharedPreferences prefs() {
		return MobSDK.getContext().getSharedPreferences("launch", Context.MODE_PRIVATE);
	}

	public static boolean isGuideShown() {
		return prefs().getBoolean(KEY_GUIDE_SHOWN, false);
	}

	public static void setGuideShown(boolean shown) {
		prefs().edit().putBoolean(KEY_GUIDE_SHOWN, shown).apply();
	}

	public static boolean isUpdating() {
		return prefs().getBoolean(KEY_UPDATING, false);
	}

	public static void setUpdating(boolean updating) {
		prefs().edit().putBoolean(KEY_UPDATING, updating).apply();
	}

	public static String getPendingUrl() {
		return prefs().getString(KEY_PENDING_URL, null);
	}

	public static void setPendingUrl(String url) {
		prefs().edit().putString(KEY_PENDING_URL, url).apply();
	}

	public static String getPendingPath() {
		return prefs().getString(KEY_PENDING_PATH, null);
	}

	public static void setPendingPath(String path) {
		prefs().edit().putString(KEY_PENDING_PATH, path).apply();
	}
}
