/*
 * Stand-in for Jimu's com.mob.jimu.gui.Page: a screen shown in the host activity MobUIShell (as a
 * FakeActivity: show, finish, permission requests and results) whose views come from the adapter
 * its Theme binds to the page's class. When the host activity is created, the page hands that
 * adapter its onCreate and then its onStart.
 */
package com.mob.jimu.gui;

import com.mob.tools.FakeActivity;

public class Page<T extends Page<T>> extends FakeActivity {
	private final Theme theme;

	public Page(Theme theme) {
		this.theme = theme;
	}

	public Theme getTheme() {
		return theme;
	}

	@SuppressWarnings("unchecked")
	public void onCreate() {
		PageAdapter<T> adapter = theme.getPageAdapter(getClass());
		if (adapter != null) {
			adapter.onCreate((T) this, activity);
			adapter.onStart((T) this, activity);
		}
	}
}
