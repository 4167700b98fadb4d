/* Stand-in for UMSSDK GUI's com.mob.ums.gui.themes.defaultt.DefaultDialogAdapter: builds the views of a dialog of the default theme. */
package com.mob.ums.gui.themes.defaultt;

public abstract class DefaultDialogAdapter<D> {

	public abstract void init(D dialog);
}
