/*
 * Renders one ORDER BY term: just the field name until desc or asc is called, then "field DESC" or
 * "field ASC". Whichever of the two is called last decides the direction.
 */
package com.mob.storage.actions;

import com.mob.tools.proguard.PublicMemberKeeper;

public class Order implements PublicMemberKeeper {
	private String field;
	private int orderBy;
	
	private Order(String field) {
		this.field = field;
	}
	
	public static Order field(String field) {
		return new Order(field);
	}
	
	public Order desc() {
		orderBy = -1;
		return this;
	}
	
	public Order asc() {
		orderBy = 1;
		return this;
	}
	
	@Override
	public String toString() {
		if (orderBy == 0) {
			return field;
		}
		if (orderBy > 0) {
			return field + " ASC";
		}
		return field + " DESC";
	}

}
