/*
 * Static front for the blacklist table. Each public call skips empty ids, makes sure the shared
 * BlacklistDb has a context, and then writes or reads the row for that id under the current UMSSDK
 * login user id. init supplies the context explicitly; without it, the first call takes the
 * context from MobSDK.getContext().
 */
package com.jalvonex.tpl.sns.blacklist;

import android.content.Context;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.ums.UMSSDK;

/** 黑名单管理类 */
public class BlacklistManager {

	private static BlacklistDb db = new BlacklistDb();

	private static boolean initialized = false;
	private static String key;

	public static synchronized void init(Context context, String key) {
		db.setContext(context);
		initialized = true;
		BlacklistManager.key = key;
	}

	private static boolean ensureInitialized() {
		return initIfNeeded(true);
	}

	/**
	 * Only the first call made while uninitialized sets the context. After that, and after init,
	 * it returns without touching db.
	 */
	private static boolean initIfNeeded(boolean reinit) {
		if (!initialized) {
			synchronized (BlacklistManager.class) {
				initialized = true;

				Context context = MobSDK.getContext();
				db.setContext(context);
			}
			return true;
		}
		return true;
	}

	//拉黑 设置为2级黑名单
	public static void blockUser(String id) {
		if (!TextUtils.isEmpty(id)){
			ensureInitialized();
			db.upsertLevelTwo(id, UMSSDK.getLoginUserId());
		}
	}

	//取消拉黑 设置为0级黑名单
	public static void resetState(String id) {
		if (!TextUtils.isEmpty(id)){
			ensureInitialized();
			db.upsertLevelZero(id, UMSSDK.getLoginUserId());
		}
	}

	//判断当前登录用户下该id是否已有记录
	public static boolean hasState(String id) {
		if (TextUtils.isEmpty(id)){
			return false;
		}
		ensureInitialized();
		return db.hasRecord(id, UMSSDK.getLoginUserId());
	}

	//设置为1级黑名单
	public static long setLevelOne(String id) {
		if (TextUtils.isEmpty(id)){
			return 0;
		}
		ensureInitialized();
		return db.upsertLevelOne(id, UMSSDK.getLoginUserId());
	}

}
