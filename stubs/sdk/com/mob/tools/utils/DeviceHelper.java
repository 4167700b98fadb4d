/* Stand-in for MobTools' com.mob.tools.utils.DeviceHelper: facts about the app and the device, read from Android. */
package com.mob.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

public class DeviceHelper {
	private static DeviceHelper instance;
	private final Context context;

	private DeviceHelper(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static synchronized DeviceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceHelper(context);
		}
		return instance;
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getAppName() {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public int getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Throwable t) {
			return 0;
		}
	}

	public String getAppVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Throwable t) {
			return null;
		}
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	/** "none" without a connected network, else "wifi" or "mobile". */
	public String getNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} catch (Throwable t) {
			return "none";
		}
	}

	public String getNetworkTypeForStatic() {
		return getNetworkType();
	}

	/** The device has no SIM serial to give without a phone permission. */
	public String getSimSerialNumber() {
		return null;
	}

	public String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public boolean checkPermission(String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** The last known location of any provider, or null; the timeouts are not waited for. */
	public Location getLocation(int gpsTimeout, int networkTimeout, boolean useLast) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					return l;
				}
			}
		} catch (Throwable ignore) {
		}
		return null;
	}
}
