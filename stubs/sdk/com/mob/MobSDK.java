/*
 * Stand-in for the MobSDK core entry point (com.mob.MobSDK), written from the app's calls:
 * it keeps the application context, reads the app key from the manifest's "Mob-AppKey"
 * meta-data and remembers the signed-in user.
 */
package com.mob;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class MobSDK {
	private static Context context;
	private static String appkey;
	private static HashMap<String, Object> user;

	public static synchronized void init(Context ctx) {
		context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			appkey = ai.metaData == null ? null : ai.metaData.getString("Mob-AppKey");
		} catch (Throwable t) {
			appkey = null;
		}
	}

	public static Context getContext() {
		return context;
	}

	public static String getAppkey() {
		return appkey;
	}

	public static synchronized void setUser(String uid, String nickname, String avatar, HashMap<String, Object> extra) {
		user = new HashMap<String, Object>();
		if (extra != null) {
			user.putAll(extra);
		}
		user.put("uid", uid);
		user.put("nickname", nickname);
		user.put("avatar", avatar);
	}

	public static synchronized void clearUser() {
		user = null;
	}
}
