/* Stand-in for MobTools' host activity com.mob.tools.MobUIShell: it runs the FakeActivity it was started for. */
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;

public class MobUIShell extends Activity {
	static final String KEY = "mob_fake_activity";
	private static final HashMap<String, FakeActivity> WAITING = new HashMap<String, FakeActivity>();
	private FakeActivity page;

	static synchronized String register(FakeActivity page) {
		String key = String.valueOf(System.nanoTime());
		WAITING.put(key, page);
		return key;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (MobUIShell.class) {
			page = WAITING.remove(getIntent().getStringExtra(KEY));
		}
		if (page == null) {
			finish();
			return;
		}
		page.setActivity(this);
		page.onCreate();
	}

	/** The FakeActivity this shell shows. */
	public FakeActivity getPage() {
		return page;
	}

	protected void onResume() {
		super.onResume();
		if (page != null) {
			page.onResume();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (page != null && page.onKeyEvent(keyCode, event)) || super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (page != null && page.onKeyEvent(keyCode, event)) || super.onKeyUp(keyCode, event);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (page != null) {
			page.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		if (page != null) {
			page.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onDestroy() {
		if (page != null) {
			page.onDestroy();
		}
		super.onDestroy();
	}
}
