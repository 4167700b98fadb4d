/*
 * Reads the app's cloud configuration through the cloud storage (MSCQL): the splash advertisement
 * (the newest online splash_config row with an image whose dates include now) and the update offer (the newest version_remind row). The
 * query runs on a new thread and its answer comes back on the main thread.
 */
package com.jalvonex.tpl.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.jalvonex.tpl.core.ListenerAdapter;
import com.jalvonex.tpl.core.ResultCallback;
import com.jalvonex.tpl.core.manager.exception.UpdateErrorCode;
import com.jalvonex.tpl.core.manager.exception.UpdateException;
import com.jalvonex.tpl.core.model.Advertisement;
import com.jalvonex.tpl.core.model.AppUpdate;
import com.jalvonex.tpl.core.model.ConfigKeys;
import com.mob.storage.MSCQL;
import com.mob.storage.actions.Expression;
import com.mob.storage.actions.Order;
import com.mob.tools.RxMob;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudConfigManager {
	private static final String TAG = CloudConfigManager.class.getSimpleName();
	/** online_status of an advertisement that may be shown */
	private static final int ONLINE = 1;

	public void init(boolean isDebug) {
		CoreLogger.setDebug(isDebug);
	}

	public void loadSplashConfig(final ResultCallback<Advertisement> cb) {
		query(ConfigKeys.ActionType.SPLASH_CONFIG_ACTION, new RxMob.Subscriber<HashMap<String, Object>>() {
			public void onNext(HashMap<String, Object> row) {
				Advertisement ad = null;
				if (row != null) {
					ad = new Advertisement();
					ad.fromMap(row);
				}
				cb.onResult(ad);
			}

			public void onError(Throwable t) {
				CoreLogger.getLogger().e(t, "[AppFacCore][%s][%s] ==>%s", TAG, "loadSplashConfig", "Query splash config error");
				cb.onError(t);
			}
		});
	}

	public void checkUpdate(final Context context, final ListenerAdapter listener) {
		query(ConfigKeys.ActionType.UPDATE_INFO_ACTION, new RxMob.Subscriber<HashMap<String, Object>>() {
			public void onNext(HashMap<String, Object> row) {
				if (row == null) {
					CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "checkUpdate", "No version remind.");
					return;
				}
				AppUpdate update = new AppUpdate().fromMap(row);
				if (listener == null || listener.isUpdateAllowed(update)) {
					update.showUpdateDialog(context);
				}
			}

			public void onError(Throwable t) {
				CoreLogger.getLogger().e(t, "[AppFacCore][%s][%s] ==>%s", TAG, "checkUpdate", "Query version remind error");
				if (listener != null) {
					listener.onUpdateError(new UpdateException(UpdateErrorCode.UPDATE_CHECK_ERROR, t));
				}
			}
		});
	}

	/** Whether the advertisement has an image and its dates include now. */
	private static boolean isOnlineNow(Advertisement ad) {
		long now = System.currentTimeMillis();
		return !TextUtils.isEmpty(ad.imageUrl)
				&& (ad.postStartTime == null || ad.postStartTime.getTime() <= now)
				&& (ad.postEndTime == null || now <= ad.postEndTime.getTime());
	}

	/** The newest row the action reads (null where there is none), to the subscriber on the main thread. */
	private void query(final ConfigKeys.ActionType action, RxMob.Subscriber<HashMap<String, Object>> subscriber) {
		RxMob.Subscribable<HashMap<String, Object>> rxMob = RxMob.create(new RxMob.QuickSubscribe<HashMap<String, Object>>() {
			protected void doNext(RxMob.Subscriber<HashMap<String, Object>> subscriber) throws Throwable {
				ArrayList<HashMap<String, Object>> rows;
				if (action == ConfigKeys.ActionType.SPLASH_CONFIG_ACTION) {
					rows = MSCQL.select("*").from(ConfigKeys.splashConfig)
							.where(Expression.field("online_status").eq.value(ONLINE))
							.orderBy(Order.field("create_at").desc()).execute();
					while (rows != null && !rows.isEmpty()
							&& !isOnlineNow((Advertisement) new Advertisement().create(rows.get(0)))) {
						rows.remove(0);
					}
				} else {
					rows = MSCQL.select("*").from(ConfigKeys.versionRemind)
							.orderBy(Order.field("create_at").desc()).limit(0, 1).execute();
				}
				subscriber.onNext(rows == null || rows.isEmpty() ? null : rows.get(0));
			}
		});
		rxMob.subscribeOn(RxMob.Thread.NEW_THREAD);
		rxMob.observeOn(RxMob.Thread.UI_THREAD);
		rxMob.subscribe(subscriber);
	}
}
