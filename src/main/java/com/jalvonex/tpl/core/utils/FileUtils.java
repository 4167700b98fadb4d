/* Toasts, the folder updates are downloaded under, and asking for a permission. */
package com.jalvonex.tpl.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.jalvonex.tpl.core.manager.exception.UpdateErrorCode;
import com.jalvonex.tpl.core.manager.exception.UpdateException;

import java.io.File;

public class FileUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The app's cache folder on the shared storage (no permission needed), which is null while that
	 * storage is unavailable; the manifest's file provider shares its "download" folder with the
	 * installer.
	 */
	public static String getCachePath(Context context) throws UpdateException {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			throw new UpdateException(UpdateErrorCode.UPDATE_SDCARD_UNAVAILABLE);
		}
		return dir.getAbsolutePath();
	}

	/** Runs granted when the app holds the permission; else asks the user for it (from an activity) and runs denied. */
	public static void requestPermission(Context context, String permission, int requestCode, Runnable granted, Runnable denied) {
		if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			granted.run();
		} else {
			if (Build.VERSION.SDK_INT >= 23 && context instanceof Activity) {
				((Activity) context).requestPermissions(new String[] {permission}, requestCode);
			}
			denied.run();
		}
	}
}
