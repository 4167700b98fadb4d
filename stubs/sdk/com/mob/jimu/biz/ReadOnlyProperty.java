/*
 * Stand-in for Jimu's com.mob.jimu.biz.ReadOnlyProperty: a named, typed bean property whose value
 * comes from onGet (or, in a ReadWriteProperty, from set).
 */
package com.mob.jimu.biz;

import java.io.Serializable;

public class ReadOnlyProperty<T> implements Serializable {
	private final String name;
	private final Class<T> type;

	public ReadOnlyProperty(String name, Class<T> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Class<T> getType() {
		return type;
	}

	public T get() {
		return (T) onGet();
	}

	public boolean isNull() {
		return get() == null;
	}

	protected Object onGet() {
		return null;
	}
}
