/*
 * Stand-in for Jimu's page adapter (com.mob.jimu.gui): it builds a Page's screen. The page hands it
 * its onCreate and then its onStart, with the host activity.
 */
package com.mob.jimu.gui;

import android.app.Activity;

public class PageAdapter<P extends Page<P>> {
	private P page;

	public void onCreate(P page, Activity activity) {
		this.page = page;
	}

	public void onStart(P page, Activity activity) {
	}

	public P getPage() {
		return page;
	}
}
