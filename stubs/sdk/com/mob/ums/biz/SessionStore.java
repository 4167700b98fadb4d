/* Stand-in for UMSSDK's com.mob.ums.biz.SessionStore: the server config, session token and user id, kept in SharedPreferences. */
package com.mob.ums.biz;

import com.mob.MobSDK;
import com.mob.tools.utils.SharePrefrenceHelper;

import java.util.HashMap;

public class SessionStore {
	private static SharePrefrenceHelper prefs() {
		SharePrefrenceHelper prefs = new SharePrefrenceHelper(MobSDK.getContext());
		prefs.open("ums_session", 1);
		return prefs;
	}

	public static HashMap<String, Object> getConfig() {
		return (HashMap<String, Object>) prefs().get("config");
	}

	public static void saveConfig(HashMap<String, Object> config) {
		prefs().put("config", config);
	}

	public static String getToken() {
		return (String) prefs().get("token");
	}

	public static void saveToken(String token) {
		prefs().put("token", token);
	}

	public static void clearToken() {
		prefs().remove("token");
	}

	public static String getUserId() {
		return (String) prefs().get("userId");
	}

	public static void saveUserId(String userId) {
		prefs().put("userId", userId);
	}

	public static void clearUserId() {
		prefs().remove("userId");
	}
}
