/*
 * Shows and updates a custom-layout progress notification per ID through one process-wide
 * instance. getInstance stores the given context in a static field before returning the instance,
 * and the first call also obtains the NotificationManager from that context. showNotification
 * builds a notification with the app name, icon and a launch PendingIntent, then stores it in a
 * map by ID. updateProgress looks up that entry and rewrites its time, percent and progress bar.
 * cancelNotification removes both the system notification and the map entry, so a later
 * showNotification builds a fresh one.
 */
package com.jalvonex.tpl.core.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jalvonex.tpl.core.R;
import com.jalvonex.tpl.core.manager.CoreLogger;
import com.jalvonex.tpl.core.utils.DateUtils;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知管理器,帮助进行通知相关动画,界面的管理
 * 
 *
 */
public class UpdateNotifier {
    private static final String TAG = UpdateNotifier.class.getSimpleName();
	/** 单例构造器 */
	private UpdateNotifier() {
		// Runs on the first access to SingletonHolder, which getInstance makes only after setting
		// appContext, so appContext is set here.
		notificationManager = (NotificationManager) appContext.getSystemService(appContext.NOTIFICATION_SERVICE);
		notificationMap = new HashMap<Integer, Notification>();
	}

	/** 单例对象的辅助持有类 */
	private static class SingletonHolder {
		private static final UpdateNotifier INSTANCE = new UpdateNotifier();
	}

	private RemoteViews remoteViews;
	/** 通知管理器 */
	private NotificationManager notificationManager;

	/**目前可用的默认的id */
	public static int defaultNotificationId = 1;
	private Notification notification;

	/**
	 * 使用集合持有每一个已显示的Notification
	 */
	private Map<Integer, Notification> notificationMap = null;

	/**
	 * 获取单例,同时保存传入的上下文
	 * 
	 * @param context
	 * @return
	 */
	public static UpdateNotifier getInstance(Context context) {
		// Each call replaces appContext with the latest caller's context, and every later method
		// uses it.
		appContext = context;
		return SingletonHolder.INSTANCE;
	}

	/** 在单例类中持有应用程序上下文 */
    private static Context appContext;

	/**
	 * 显示普通的Notification
	 */
	public void showNotification(int nId) {
		// An ID already in the map is left unchanged, so repeated calls neither rebuild nor
		// re-alert the notification.
		if (!notificationMap.containsKey(nId)) {
			notification = new Notification();

			notification.tickerText = DeviceHelper.getInstance(appContext).getAppName();
			notification.when = System.currentTimeMillis();
			// 设置Notification给用户通知时的图标
            notification.icon = appContext.getApplicationInfo().icon;
			
	        Intent intent = appContext.getPackageManager().
                    getLaunchIntentForPackage(appContext.getPackageName());
	        // Tapping the notification opens the app's launch activity. FLAG_UPDATE_CURRENT with
	        // request code 0 makes repeated builds reuse one PendingIntent and refresh its extras.
	        PendingIntent pI = PendingIntent.getActivity(appContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
	        
			notification.contentIntent = pI;
			
			// 这里使用自定义的remoteview,设置icon,应用名,文字等
			remoteViews = new RemoteViews(appContext.getPackageName(),ResHelper.getLayoutRes(appContext, "app_fac_update_notificationbar"));
	        remoteViews.setImageViewResource(R.id.app_fac_update_notification_bar_img,
	                appContext.getApplicationInfo().icon);

            String notificationTitle = appContext.getResources().
                    getString(R.string.app_fac_update_notification_title_content);
            
            String appName = DeviceHelper.getInstance(appContext).getAppName();
            StringBuilder title = new StringBuilder();
            // The title is the localized prefix followed directly by the app name.
            title.append(notificationTitle).append(appName);
	        remoteViews.setTextViewText(R.id.app_fac_update_notification_bar_message, title.toString());
			
			notification.contentView = remoteViews;
			
			notificationManager.notify(nId, notification);
			notificationMap.put(nId, notification);
		}
	}

	/**
	 * 更新目前任务的进度状态
	 * @param nId 目前任务所产生的通知任务
	 * @param progress 已下载量
	 * @param maxSize 下载总量
	 */
	public void updateProgress(int nId, int progress, int maxSize) {
	    CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "updateProcess", "Update process.\nnotificationId=" + nId
                + "\ndownloaded=" + progress + "\ntotal=" + maxSize);
		// An ID that was never shown or has already been cancelled has no entry and is ignored.
		Notification notification = notificationMap.get(nId);

		if (notification != null) {
            if (progress == maxSize) {
                notification.contentView.setTextViewText(R.id.app_fac_update_notification_bar_progress,
                        appContext.getString(R.string.app_fac_update_notification_complete));
            }
            // 显示简单的时间
            String minute = DateUtils.formatNow("HH:mm");
			notification.contentView.setTextViewText(R.id.app_fac_update_notification_bar_time, minute);
			// Float math avoids int overflow in progress*100 for large files. For example, 2500 of
			// 5000 gives 50%, and 0 of 0 gives NaN, which the cast turns into 0%.
			String currentProgress = String.valueOf((int) (progress * 100f / maxSize)) + "%";
			notification.contentView.setTextViewText(R.id.app_fac_update_notification_bar_percent, currentProgress);

			// setProgressBar takes max before progress. Calling notify with the same ID replaces
			// the shown notification in place.
			notification.contentView.setProgressBar(R.id.app_fac_update_notification_bar_pb, maxSize, progress, false);
			notificationManager.notify(nId, notification);
		}
	}

	/**
	 * 根据传入的通知ID,取消掉对应的Notification
	 * @param nId 通知ID
	 */
	public void cancelNotification(int nId) {
		// The map entry is removed too, so updateProgress after a cancel does nothing.
		if (notificationManager != null) {
			notificationManager.cancel(nId);
			notificationMap.remove(nId);
		}
	}
}
