/*
 * Stand-in for MobTools' com.mob.tools.gui.ViewPagerAdapter: the pages of a MobViewPager, built by
 * getView, with onScreenChange told of each page reached (changedBy: the page it was left from).
 */
package com.mob.tools.gui;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {

	public abstract int getCount();

	public abstract View getView(int position, View convertView, ViewGroup container);

	public void onScreenChange(int currentScreen, int changedBy) {
	}
}
