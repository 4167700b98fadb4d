/* Stand-in for Jimu's com.mob.jimu.biz.ReadWriteProperty: a ReadOnlyProperty that holds the value set. */
package com.mob.jimu.biz;

public class ReadWriteProperty<T> extends ReadOnlyProperty<T> {
	private T value;

	public ReadWriteProperty(String name, Class<T> type) {
		super(name, type);
	}

	public void set(T value) {
		this.value = value;
	}

	protected Object onGet() {
		return value;
	}
}
