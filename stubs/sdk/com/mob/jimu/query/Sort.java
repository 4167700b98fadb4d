/* Stand-in for Jimu's com.mob.jimu.query.Sort: the order of a query by one field. */
package com.mob.jimu.query;

import java.util.HashMap;

public class Sort {
	private final HashMap<String, Object> map = new HashMap<String, Object>();

	private Sort(String field, boolean desc) {
		map.put("field", field);
		map.put("desc", desc);
	}

	public static Sort desc(String field) {
		return new Sort(field, true);
	}

	HashMap<String, Object> toMap() {
		return map;
	}
}
