/* Stand-in for Jimu's com.mob.jimu.query.Condition: a field equal to a value, or in a list of values. */
package com.mob.jimu.query;

import com.mob.jimu.query.data.DataType;

import java.util.ArrayList;
import java.util.HashMap;

public class Condition {
	private final HashMap<String, Object> map = new HashMap<String, Object>();

	private Condition(String op, String field, Object value) {
		map.put("op", op);
		map.put("field", field);
		map.put("value", value);
	}

	public static Condition eq(String field, DataType<?> value) {
		return new Condition("eq", field, value.value());
	}

	public static Condition in(String field, DataType<?>... values) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (DataType<?> v : values) {
			list.add(v.value());
		}
		return new Condition("in", field, list);
	}

	HashMap<String, Object> toMap() {
		return map;
	}
}
