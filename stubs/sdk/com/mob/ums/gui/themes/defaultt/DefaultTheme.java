/*
 * Stand-in for UMSSDK GUI's default theme, com.mob.ums.gui.themes.defaultt.DefaultTheme: it gives a
 * dialog its adapter, the class named after the dialog with "Adapter" in the theme's package
 * (OKDialog: OKDialogAdapter).
 */
package com.mob.ums.gui.themes.defaultt;

public class DefaultTheme {

	public <D> DefaultDialogAdapter<D> getDialogAdapter(Class<D> dialog) {
		try {
			String name = getClass().getPackage().getName() + "." + dialog.getSimpleName() + "Adapter";
			return (DefaultDialogAdapter<D>) Class.forName(name).newInstance();
		} catch (Throwable t) {
			throw new IllegalStateException("no adapter for " + dialog.getName(), t);
		}
	}
}
