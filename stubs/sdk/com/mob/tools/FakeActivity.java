/*
 * Stand-in for MobTools' com.mob.tools.FakeActivity: a screen written as a plain object and shown
 * inside the host activity MobUIShell (declared in the manifest), which hands it its lifecycle,
 * key events and permission results.
 */
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class FakeActivity {
	protected Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Context getContext() {
		return activity;
	}

	public void show(Context context, Intent intent) {
		Intent i = intent == null ? new Intent() : new Intent(intent);
		i.setClass(context, MobUIShell.class);
		i.putExtra(MobUIShell.KEY, MobUIShell.register(this));
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	public void onCreate() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public void requestPermissions(String[] permissions, int requestCode) {
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			activity.requestPermissions(permissions, requestCode);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}
}
