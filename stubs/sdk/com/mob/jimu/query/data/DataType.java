/* Stand-in for Jimu's com.mob.jimu.query.data.DataType: a typed value of a query or a custom field. */
package com.mob.jimu.query.data;

import java.io.Serializable;

public abstract class DataType<T> implements Serializable {

	public abstract T value();

	public String toString() {
		return String.valueOf(value());
	}
}
