/*
 * Models one update record from a config map and drives the self-update flow. showUpdateDialog
 * stores the context and, when the installed version code is below versionCode, shows a dialog
 * whose confirm button calls download. download checks network and URL and builds a cache file
 * path; startDownload fetches the remote size off the UI thread and compares any existing file,
 * either finishing early or starting DownloadService with the URL and path. Progress goes to one
 * static ProgressListener; when total equals current the file's MD5 is checked before install
 * opens the package installer. Only showUpdateDialog sets context, which later steps read.
 */
package com.jalvonex.tpl.core.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.jalvonex.tpl.core.manager.CoreLogger;
import com.jalvonex.tpl.core.manager.exception.UpdateErrorCode;
import com.jalvonex.tpl.core.manager.exception.UpdateException;
import com.jalvonex.tpl.core.update.AppFacUpdateDialog;
import com.jalvonex.tpl.core.update.DownloadService;
import com.jalvonex.tpl.core.update.ProgressListener;
import com.jalvonex.tpl.core.utils.DateUtils;
import com.jalvonex.tpl.core.utils.FileUtils;
import com.jalvonex.tpl.core.utils.NetworkUtils;
import com.mob.tools.RxMob;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AppUpdate extends BaseModel {

	private String objectId;
	private int platform;
	private String versionName;
	private int versionCode;
	/**
	 * When true, cancel, any download error, a bad MD5 and even the start of a download all finish
	 * the hosting Activity through exitActivity.
	 */
	private boolean isConstraint; // 是否强制更新
	private String remindDesc;
	private String downloadUrl;
	private String md5;
	private long createTime;
	private long updateTime;

	// 以下字段不来自云端，在业务中填充
	private Context context;
	/**
	 * Built lazily from targetFilePath by targetFileExists and then reused; checkMd5 hashes it,
	 * relying on startDownload's size check having built it.
	 */
	private File targetFile; // 目标文件
	/**
	 * Filled by download; while non-empty, later download calls skip path generation and reuse it.
	 */
	private String targetFilePath; // 目标文件的绝对路径
	private static final String TAG = AppUpdate.class.getSimpleName();
	/**
	 * Static, so every AppUpdate shares one listener and each download call replaces it;
	 * getListener exposes the current one outside the instance.
	 */
	private static ProgressListener listener;

	public static ProgressListener getListener() {
		return listener;
	}

	/**
	 * Copies present keys only; version_code, platform and is_constraint must already be Integer
	 * or Boolean, since a String or null there throws, is logged, and leaves later keys unread.
	 */
	public AppUpdate fromMap(HashMap<String, Object> map) {
		try {
			if (map != null && !map.isEmpty()) {
				if (map.containsKey("object_id")) {
					objectId = (String) map.get("object_id");
				}
				if (map.containsKey("version_name")) {
					versionName = (String) map.get("version_name");
				}
				if (map.containsKey("version_code")) {
					versionCode = (Integer) map.get("version_code");
				}
				if (map.containsKey("is_constraint")) {
					isConstraint = (Boolean) map.get("is_constraint");
				}
				if (map.containsKey("remind_decs")) {
					remindDesc = (String) map.get("remind_decs");
				}
				if (map.containsKey("download_url")) {
					downloadUrl = (String) map.get("download_url");
				}
				if (map.containsKey("platform")) {
					platform = (Integer) map.get("platform");
				}
				if (map.containsKey("md5")) {
					md5 = (String) map.get("md5");
				}
				if (map.containsKey("create_at")) {
					createTime = DateUtils.parseTime((String) map.get("create_at"));
				}
				if (map.containsKey("update_at")) {
					updateTime = DateUtils.parseTime((String) map.get("update_at"));
				}
			}
		} catch (Throwable t) {
			CoreLogger.getLogger().w(t);
		}
		return this;
	}

	/**
	 * Must run first in the flow, because the context it stores is what needsUpdate, download,
	 * startDownload and exitActivity use.
	 */
	public void showUpdateDialog(Context context) {
		this.context = context;
		if (!needsUpdate()) {
			CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "showDefaultUI", "No need to update.");
		} else {
			CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "showDefaultUI", "Need to update.");
			final View.OnClickListener confirmListener = new View.OnClickListener() {
				public void onClick(View v) {
					download(new ProgressListener() {
						@Override
						public void onProgress(long total, long current) {
							CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "showDefaultUI", "downloading. currentSize: " + current + "; totalSize: " + total);
							// Completion is detected only by total equal to current;
							// startDownload's reuse path calls this with (localSize, localSize) to
							// reach the same MD5 check and install.
							if (total == current) {
								if (checkMd5()) {
									install(context);
								} else {
									CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "showDefaultUI", "Check MD5 of downloaded file error");
									FileUtils.showToast(context, ResHelper.getStringValue(context, "app_fac_update_msg_file_error", "下载文件出错，请重新下载"));
									AppFacUpdateDialog.dismissDialog();
									if (isConstraint) {
										exitActivity();
									} 
								}
							}
						}

						@Override
						public void onEvent(UpdateException e) {
							FileUtils.showToast(context, e.getMessage());/* show error toast */
							AppFacUpdateDialog.dismissDialog();
							if (isConstraint) {
								exitActivity();
							}
						}
					});
					// Runs right after download is requested, not when it finishes, so the dialog
					// closes at once and, if isConstraint, the Activity finishes while the size
					// lookup is still pending.
					AppFacUpdateDialog.dismissDialog();
					if (isConstraint) {
						exitActivity();
					}
				}

			};

			final View.OnClickListener cancelListener = new View.OnClickListener() {
				public void onClick(View v) {
					// For a forced update cancel finishes the Activity without dismissing the
					// dialog; otherwise it only dismisses.
					if (isConstraint) {
						exitActivity();
					} else {
						AppFacUpdateDialog.dismissDialog();
					}
				}
			};

			String title = ResHelper.getStringValue(context, "app_fac_update_dialog_title", "更新提醒");
			String confirm = ResHelper.getStringValue(context, "app_fac_update_dialog_confirm", "立即更新");
			String cancel = ResHelper.getStringValue(context, "app_fac_update_dialog_cancel", "取消");
			AppFacUpdateDialog.showDialog(context, title, remindDesc, confirm, confirmListener, cancel, cancelListener, false, false, false);
		}
	}

	public boolean needsUpdate() {
		int currentVersion = DeviceHelper.getInstance(context).getAppVersion();
		CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "showDefaultUI", "currentVersion= " + currentVersion + "\nfetchedVersion= " + versionCode);
		// Strictly lower only: installed 12 against server 13 needs an update, while 13 against 13
		// or 14 against 13 does not.
		return currentVersion < versionCode;
	}

	public void download(ProgressListener listener) {
		CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "download", "Invoke download()");
		if (listener == null) {
			CoreLogger.getLogger().w("[AppFacCore][%s][%s] ==>%s", TAG, "download", "listener is null.");
		} else {
			this.listener = listener;
			if (!NetworkUtils.isNetworkConnected(context)) {
				this.listener.onEvent(new UpdateException(UpdateErrorCode.UPDATE_NETWORK_ERROR));
			} else {
				if (TextUtils.isEmpty(downloadUrl)) {
					CoreLogger.getLogger().w("[AppFacCore][%s][%s] ==>%s", TAG, "download", "Download url is empty.");
					this.listener.onEvent(new UpdateException(UpdateErrorCode.UPDATE_NO_URL));
				} else if (TextUtils.isEmpty(targetFilePath)) {
					// Passing true selects the cache-directory path, computed synchronously, so
					// onPath runs before this call returns.
					genTargetFilePath(context, versionName, new PathCallback() {
						@Override
						public void onPath(String path) {
							if (TextUtils.isEmpty(path)) {
								CoreLogger.getLogger().w("[AppFacCore][%s][%s] ==>%s", TAG, "download", "Generate targetFilePath error");
								AppUpdate.this.listener.onEvent(new UpdateException(UpdateErrorCode.UPDATE_SDCARD_UNAVAILABLE));
							} else {
								// Saved before startDownload because that method reads
								// targetFilePath from the field rather than taking it as an
								// argument.
								AppUpdate.this.targetFilePath = path;
								startDownload();
							}
						}
					}, true);
				} else {
					startDownload();
				}
			}
		}
	}

	public boolean checkMd5() {
		CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "checkMd5", "Invoke checkMd5()");
		// The local hash is computed even when the server md5 is empty.
		String fileMd5_local = Data.MD5(targetFile);
		boolean result = false;
		// With no server md5 the result stays false, so such a download never installs and the
		// existing-file shortcut deletes the file.
		if (!TextUtils.isEmpty(md5)) {
			result = md5.equalsIgnoreCase(fileMd5_local);
		}
		CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "checkMd5", "checkMd5(case insensitive) result: " + result + "\nfileMd5_server: " + md5 + "\nfileMd5_local: "
				+ fileMd5_local);
		return result;
	}

	public void install(Context context) {
		CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "install", "Invoke install()");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(targetFilePath);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			// 7.0适配，通过FileProvider向安装程序授予URI访问权限
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The authority is the package name plus .fileprovider, e.g. a.b gives
			// a.b.fileprovider, and must match a FileProvider declared in the manifest or
			// getUriForFile throws IllegalArgumentException.
			uri = FileProvider.getUriForFile(context, DeviceHelper.getInstance(context).getPackageName() + ".fileprovider", file);
		}else{
			uri = Uri.fromFile(file);
		}
		CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "install", "install uri= " + uri.toString());
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Only an Activity context can be finished; any other context just logs a warning and keeps
	 * running.
	 */
	private void exitActivity() {
		if (context instanceof Activity) {
			((Activity) context).finish();
		} else {
			CoreLogger.getLogger().w("[AppFacCore][%s][%s] ==>%s", TAG, "exitActivity", "context is not activity instance, can not finish activity");
		}
	}

	/**
	 * Builds base/download/<MD5 of package name>_<versionName>.apk and hands it to callback, e.g.
	 * base /x with versionName 1.2 gives /x/download/<hash>_1.2.apk; null is passed when
	 * getCachePath throws UpdateException.
	 */
	private void genTargetFilePath(final Context context, final String versionName, final PathCallback callback, boolean isDefaultPath) {
		if (isDefaultPath) {
			try {
				String path = FileUtils.getCachePath(context);
				String fileName = "/download/" + Data.MD5(DeviceHelper.getInstance(context).getPackageName()) + "_" + versionName + ".apk";
				String filePath = path + fileName;
				if (callback != null) {
					callback.onPath(filePath);
				}
			} catch (UpdateException e) {
				CoreLogger.getLogger().e(e, "[AppFacCore][%s][%s] ==>%s", TAG, "genDefaultTargetFilePath", "Generate target file path error");
				if (callback != null) {
					callback.onPath(null);
				}
			}
		} else {
			String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
			// The first Runnable builds the path under the SD card root and the second reports
			// null, giving callers the same contract as the cache branch.
			FileUtils.requestPermission(context, permission, 2, new Runnable() {
				@Override
				public void run() {
					String path = DeviceHelper.getInstance(context).getSdcardPath();
					String fileName = "/download/" + Data.MD5(DeviceHelper.getInstance(context).getPackageName()) + "_" + versionName + ".apk";
					String filePath = path + fileName;
					if (callback != null) {
						callback.onPath(filePath);
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
					    callback.onPath(null);
                    }
				}
			});
		}

	}

	private void startDownload() {
		// Snapshots url and path so the asynchronous size callback uses the values current when
		// the download began.
		final String url = this.downloadUrl;
		final String filePath = this.targetFilePath;
		this.getFileSizeFromUrl(url, new IntCallback() {
			@Override
			public void onSize(int expectedFileSize) {
				// Zero covers both a lookup error, which onError maps to 0, and a server reporting
				// an empty body.
				if (expectedFileSize == 0) {
					CoreLogger.getLogger().e("[AppFacCore][%s][%s] ==>%s", TAG, "download", "expectedFileSize is 0, can not download file");
					listener.onEvent(new UpdateException(UpdateErrorCode.UPDATE_FILE_NOT_FOUND));
				} else {
					int localFileSize = getLocalFileSize();
					CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "download", "Compare file size.\nlocalFileSize: " + localFileSize + "\nexpectedFileSize: " + expectedFileSize);
					if (targetFileExists()) {
						CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "download", "File exists");
						// 服务器未给出长度(-1)时,不比大小,只按MD5判断已有文件
						if (expectedFileSize > 0 && localFileSize > expectedFileSize) {
							// A local file larger than the remote size cannot be a partial
							// download, e.g. 6 MB local against 5 MB remote, so it is removed and
							// fetched again.
							CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "download", "Local file size > expected file size, delete and download again");
							targetFile.delete();
						} else if (localFileSize == expectedFileSize || expectedFileSize < 0) {
							// Equal sizes mean the file may be complete; only a matching MD5 lets
							// it be reused instead of deleted.
							if (checkMd5()) {
								CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "download", "Local file size == expected file size, and check MD5 success, return!You can install it now!");
								// Reports completion directly, making the listener's total ==
								// current branch run checkMd5 and install without starting
								// DownloadService.
								listener.onProgress(localFileSize, localFileSize);
								return;
							} else {
								CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "download", "Local file size == expected file size, but check MD5 failure, delete and download again!");
								targetFile.delete();
							}
						} else {
							// A smaller local file is left in place, and DownloadService is
							// started with the same path.
							CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "download", "Local file size < expected file size, continue download");
						}
					}

					CoreLogger.getLogger().d("[AppFacCore][%s][%s] ==>%s", TAG, "download", "Start download service");
					Intent downloadService = new Intent(context, DownloadService.class);
					downloadService.putExtra("KeyDownloadURL", url);
					downloadService.putExtra("KeyDownloadPATH", filePath);
					context.startService(downloadService);
				}
			}
		});
	}

	/**
	 * 根据url异步获取网络文件大小, 并通过回调返回
	 */
	private void getFileSizeFromUrl(final String url, final IntCallback callback) {
		RxMob.Subscribable<Integer> rxMob = RxMob.create(new RxMob.OnSubscribe<Integer>() {
			@Override
			public void call(RxMob.Subscriber<Integer> subscriber) {
				try {
					URL targetUrl = new URL(url);
					HttpURLConnection urlConnection = (HttpURLConnection) targetUrl.openConnection();
					urlConnection.setConnectTimeout(30000);
					urlConnection.setRequestMethod("GET");
					// getContentLength returns -1 when the server gives no length, which
					// startDownload treats as unknown and settles by MD5 alone.
					subscriber.onNext(urlConnection.getContentLength());
					urlConnection.disconnect();
				} catch (Throwable t) {
					subscriber.onError(t);
				}
			}
		});
		// The request runs on a new thread and results arrive on the UI thread, so startDownload's
		// size callback runs on the main thread.
		rxMob.subscribeOn(RxMob.Thread.NEW_THREAD);
		rxMob.observeOn(RxMob.Thread.UI_THREAD);
		rxMob.subscribe(new RxMob.Subscriber<Integer>() {
			@Override
			public void onNext(Integer integer) {
				handleSize(integer);
			}

			public void handleSize(Integer size) {
				if (callback != null) {
					callback.onSize(size);
				}
			}

			@Override
			public void onError(Throwable e) {
				CoreLogger.getLogger().e(e, "[AppFacCore][%s][%s] ==>%s", TAG, "asyncGetFileSizeFromUrl", "Obtain file size from url error");
				// Errors are reported as size 0, which startDownload turns into
				// UPDATE_FILE_NOT_FOUND.
				callback.onSize(0);
			}
		});
	}

	private boolean targetFileExists() {
		boolean result = false;
		if (targetFile == null) {
			targetFile = new File(targetFilePath);
		}

		if (targetFile.exists() && targetFile.isFile()) {
			result = true;
		}
		return result;
	}

	private int getLocalFileSize() {
		int result = 0;
		if (targetFileExists()) {
			result = (int) targetFile.length();
		}
		return result;
	}

	private interface PathCallback {
		void onPath(String path);
	}

	private interface IntCallback {
		void onSize(int size);
	}

}
