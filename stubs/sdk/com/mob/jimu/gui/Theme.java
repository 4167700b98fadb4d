/*
 * Stand-in for Jimu's com.mob.jimu.gui.Theme: the look of a set of pages. A theme binds each page
 * class to the PageAdapter class that builds its screen (initPageAdapters); a Page gets a new
 * adapter from its theme when it opens.
 */
package com.mob.jimu.gui;

import java.util.HashMap;

public abstract class Theme {
	private HashMap<Class<? extends Page>, Class<? extends PageAdapter>> adapters;

	/** Puts each page class with the adapter class that builds its screen. */
	protected abstract void initPageAdapters(HashMap<Class<? extends Page>, Class<? extends PageAdapter>> adapters);

	/** A new adapter for the page class, or null when this theme binds none. */
	public synchronized PageAdapter getPageAdapter(Class<? extends Page> page) {
		if (adapters == null) {
			adapters = new HashMap<Class<? extends Page>, Class<? extends PageAdapter>>();
			initPageAdapters(adapters);
		}
		Class<? extends PageAdapter> adapter = adapters.get(page);
		try {
			return adapter == null ? null : adapter.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
