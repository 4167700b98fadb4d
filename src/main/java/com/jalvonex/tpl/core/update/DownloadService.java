/*
 * Runs app-update downloads one at a time. Each start request builds a DownloadThread from the
 * Intent's URL and path extras, queues it, and posts message 967 to a handler on a background
 * HandlerThread. That handler starts the head of the queue only while no task is current. The
 * running thread reports back through messageHandler with codes 1000 to 1003, which drive the
 * notification and the ProgressListener, record unfinished downloads in LaunchPrefs, stop the
 * service by the task's start ID and clear currentTask. Both the completion and the error paths
 * clear currentTask before calling scheduleNextTask, and that order is what lets the next queued
 * task start.
 */
package com.jalvonex.tpl.core.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.jalvonex.tpl.core.manager.CoreLogger;
import com.jalvonex.tpl.core.manager.exception.UpdateErrorCode;
import com.jalvonex.tpl.core.manager.exception.UpdateException;
import com.jalvonex.tpl.core.model.AppUpdate;
import com.jalvonex.tpl.core.utils.LaunchPrefs;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 负责管理后台的下载流程,每个下载任务由一条子线程(DownloadThread)执行,任务按队列依次调度.
 * 每个任务执行过程中,会通过状态回调,接收回来的消息,根据消息类型做相应的处理.
 */
public class DownloadService extends Service {
	
	private static final String TAG = DownloadService.class.getSimpleName();
	/**任务分发的Looper**/
	private Looper serviceLooper;
	/** 任务分发的Handler */
	private TaskDispatchHandler taskHandler;
	
	/** 下载进度监听器 **/
	private ProgressListener progressListener;
	
	/** 当前正在执行的任务单元,任务结束后由主线程置空 */
	private volatile DownloadThread currentTask;
	/** 任务队列 */
	private ConcurrentLinkedQueue<DownloadThread> taskQueue;
	
	public DownloadService() {
	}

	/**
	 * 进入service时的处理函数
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		CoreLogger.getInstance().i("[AppFacCore][%s][%s] ==>%s", TAG, "onCreate", "onCreate");
		
		// Dispatch runs on this separate background-priority thread, so polling the queue and
		// starting threads happen off the thread that receives start requests. currentTask is
		// volatile because this thread reads it while messageHandler's thread writes it.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		// 获取当前线程的Looper【这里获取并不是mainthread的Looper】
		serviceLooper = thread.getLooper();
		
		// 新建一个Handler，让Service在线程当中也能够Handle消息
		taskHandler = new TaskDispatchHandler(serviceLooper);
		// 在Service刚启动，默认没有任务在执行,应该把当前下载任务置空
		currentTask = null;
		// 初始化任务队列
		taskQueue = new ConcurrentLinkedQueue<DownloadThread>();
	}

	/**
	 * When the intent is null or carries no extras, nothing is queued or dispatched, but the
	 * return value still asks for redelivery.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CoreLogger.getInstance().i("[AppFacCore][%s][%s] ==>%s", TAG, "onStartCommand", "onStartCommand");
		
		// 从静态变量获取监听器
		progressListener = AppUpdate.getListener();
		// 正常时候，从intent获取消息内容
		if (intent != null) {
			
			// arg1 carries startId so that the task can later stop exactly this start request with
			// stopSelf(startId).
			Message msg = taskHandler.obtainMessage();
			msg.arg1 = startId;
			msg.what = 967;
			// 从Intent中获取数据
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				msg.setData(bundle);
				String downloadUrl = msg.getData().getString(
						"KeyDownloadURL");
				String savePath = msg.getData().getString(
						"KeyDownloadPATH");
				
				// The task is queued even when an extra is missing; DownloadThread turns a null
				// URL or path into an empty string, and that later fails as a 1003 error.
				DownloadThread workItem = new DownloadThread(
						msg.arg1, messageHandler, downloadUrl, savePath);
				// 任务加入队列
				taskQueue.add(workItem);
				
				CoreLogger.getInstance().i("[AppFacCore][%s][%s] ==>%s", TAG, "onStartCommand", "New Task," + "Task url is "+ downloadUrl);
				CoreLogger.getInstance().i("[AppFacCore][%s][%s] ==>%s", TAG, "onStartCommand", "Add Task,"+ "Task size is " + taskQueue.size());
	
				// 新任务与上次未完成的下载地址相同时,清除更新中标记
				if (!TextUtils.isEmpty(LaunchPrefs.getPendingUrl())
						&& LaunchPrefs.getPendingUrl().equals(downloadUrl)) {
					// Same URL as the recorded unfinished download: only the updating flag is
					// cleared. The pending URL and path stay, so the partial file survives and the
					// new thread resumes from its length.
					LaunchPrefs.setUpdating(false);
				} else if (!TextUtils.isEmpty(LaunchPrefs.getPendingUrl())
						&& !TextUtils.isEmpty(LaunchPrefs.getPendingPath())) {
					// 上次未完成的是其他地址,删除残留文件并清除记录
					LaunchPrefs.setUpdating(false);
					// A different URL is pending: its partial file is deleted and both records are
					// cleared before any thread for the new task starts.
					File file = new File(LaunchPrefs.getPendingPath());
					if (file != null && file.exists()) {
						file.delete();
					}
					LaunchPrefs.setPendingUrl(null);
					LaunchPrefs.setPendingPath(null);
				}
				// 残留文件清理之后再调度,以免删掉新任务正在写的同一路径
				taskHandler.sendMessage(msg);
	
			}
		}
		// 被系统杀死后重建Service并重新投递Intent
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CoreLogger.getInstance().i("[AppFacCore][%s][%s] ==>%s", TAG, "onDestroy",  "onDestroy");
		// Quitting the looper ends the dispatch thread only; a DownloadThread already started is
		// not stopped here.
		serviceLooper.quit();
	}
	
	/**
	 * 负责接收下载线程发来的消息，并更新通知栏与进度监听器
	 */
	private final class UpdateMessageHandler extends Handler {

		/**
		 * messageHandler is built without a Looper argument, so it runs on the thread that
		 * constructed the service. All writes to currentTask and progressListener in this handler
		 * happen on that one thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 开始连接
				case 1000: 
					// Code 1000 carries the URL as obj and is only logged.
					if (msg.obj != null && msg.obj instanceof String) {
						String downloadUrl = (String) msg.obj;
						CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "handleMessage", "MESSAGE_CONNECTING_STARTED. downloadUrl: " + downloadUrl);
					}
					break;
				// 开始下载，显示通知
				case 1001: 
					if (msg.obj != null && msg.obj instanceof String) {
						// arg1 is the number of bytes already on disk and arg2 is the reported
						// content length, which is -1 when the server gives none.
						int currentSize = msg.arg1;
						int totalSize = msg.arg2;
						String fullPath = (String) msg.obj;
						CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "handleMessage", 
										"MESSAGE_DOWNLOAD_STARTED. currentSize: "
												+ currentSize + ", totalSize: "
												+ totalSize + ", fullPath: "
												+ fullPath);
						// showNotification does nothing if ID 1 is already shown, so a resumed
						// task reuses one notification.
						UpdateNotifier.getInstance(DownloadService.this)
                        .showNotification(UpdateNotifier.defaultNotificationId);
						// 通过静态变量获取Listener
						if (progressListener == null){
							progressListener = AppUpdate.getListener();
						}
						if (progressListener != null){
							progressListener.onProgress(totalSize,
									currentSize);
						}
					}
					break;
				// 更新通知栏
				case 1002: 
					int downloadSize = msg.arg1;
					int totalSize = msg.arg2;
					String fullPath = (String) msg.obj;
					CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "handleMessage", 
							"MESSAGE_UPDATE_PROGRESS. downloadSize: " + downloadSize
									+ "; totalSize: " + totalSize
									+ "; fullPath: " + fullPath);
                    UpdateNotifier.getInstance(
                            DownloadService.this).updateProgress(
                            UpdateNotifier.defaultNotificationId, downloadSize,
                            totalSize);
					// Any message where downloaded equals total cancels the notification and
					// interrupts the thread. For a download of unknown length, only the thread's
					// final message, which sends the byte count as both values, matches here.
					if (downloadSize == totalSize) {
						UpdateNotifier notifier = UpdateNotifier
								.getInstance(DownloadService.this);
						notifier.cancelNotification(UpdateNotifier.defaultNotificationId);
						if (currentTask != null) {
							CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "handleMessage", "downloaderThread exists. Stop downloaderThread!");
							currentTask.stopDownload();
						}
					}
					if (progressListener == null){
						progressListener = AppUpdate.getListener();
					}
					if (progressListener != null) {
						progressListener.onProgress(totalSize, downloadSize);
					} else{
						CoreLogger.getInstance().e("[AppFacCore][%s][%s] ==>%s", TAG, "handleMessage", "mProcessChangeListener is null,can not continue getProcessChange from download service.");
					}
					// 如果下载完成，停止service下载
					if (totalSize != 0 && downloadSize == totalSize) {
						CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "handleMessage", "Download complete. downloadSize: " + downloadSize
										+ "; totalSize: " + totalSize
										+ "; fullPath: " + fullPath);
						// 下载完成，则移除即将更新信息
						if (LaunchPrefs.isUpdating() 
								&& LaunchPrefs.getPendingUrl().equals(currentTask.getDownloadUrl())) {
							LaunchPrefs.setUpdating(false);
						}
						// 下载完成，按任务ID停止Service
						stopSelf(currentTask.threadId);
						// currentTask must be null before scheduleNextTask; otherwise the dispatch
						// handler sees a task as current and starts nothing.
						currentTask = null;
						// 工作线程调度，执行下一个任务
						scheduleNextTask();
					}
					break;
				// 传输过程出错通知
				case 1003: 
					String errorMsg = "MESSAGE_ENCOUNTERED_ERROR.";
					if (msg.obj != null && msg.obj instanceof String) {
						errorMsg += " errorMsg: " + msg.obj;
					}
					CoreLogger.getInstance().e("[AppFacCore][%s][%s] ==>%s", TAG, "handleMessage", errorMsg);
					
					if (progressListener == null){
						progressListener = AppUpdate.getListener();
					}
					// 通知监听器下载出错
					if (progressListener != null){
						progressListener.onEvent(new UpdateException(
								UpdateErrorCode.UPDATE_DOWNLOAD_ERROR));
					} else{
						CoreLogger.getInstance().e("[AppFacCore][%s][%s] ==>%s", TAG, "handleMessage", "mProcessChangeListener is null,can not continue getProcessChange from download service.");
					}
					// 记录未完成的下载，供下次启动时处理
					LaunchPrefs.setUpdating(true);
					LaunchPrefs.setPendingUrl(currentTask.getDownloadUrl());
					LaunchPrefs.setPendingPath(currentTask.getSavePath());
					
					// 通知结束service
					stopSelf(currentTask.threadId);
					// Cleared before scheduling for the same reason as on completion.
					currentTask = null;
					// 失败后也需要进行调度
					scheduleNextTask();
					
					break;
				default:
					break;
			}// end switch
		}// end handleMessage

	}// end UpdateMessageHandler

	/**
	 * 使用message处理Service的多任务调度
	 *
	 */
	private final class TaskDispatchHandler extends Handler {
		public TaskDispatchHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "", 
					"handleMessage: "
							+ (msg.what == 967 ? "DOWNLOAD_NEXT_WORK"
									: msg.what));
			switch (msg.what) {
			// 执行下一个任务单元
			case 967:
				// 上一个任务由主线程处理完结束消息后才置空,不看其线程是否仍在关闭流
				if (currentTask == null) {
					// poll returns null on an empty queue, so a 967 with nothing queued does
					// nothing. A 967 that arrives while a task is current is dropped, and the
					// queued task waits until the current one completes or fails.
					currentTask = taskQueue.poll();
					// 启动该更新任务单元
					if (currentTask != null){
						currentTask.start();
					}
				}
				break;
			default:
				break;
			}// end switch
		}// end handleMessage
	}// end TaskDispatchHandler

	/**
	 * 队列中还有任务时,发送一个消息调度下一个任务
	 */
	private void scheduleNextTask() {
		// One 967 is sent per finished task; each later task is started when the task before it
		// ends.
		if (taskQueue.size() > 0) {
			taskHandler.sendEmptyMessage(967);
		}
	}

	/**
	 * 定义消息处理对象,被子线程使用
	 */
	public Handler messageHandler = new UpdateMessageHandler();

	/**
	 * Binding is not offered; the service is driven only by start Intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
