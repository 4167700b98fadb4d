/*
 * Builds and runs a SELECT. The constructor fixes the column list, and chained calls set the
 * table, the WHERE Expression, sort terms, paging and optional COUNT or SUM aggregates. execute
 * writes these in SQL clause order and returns the rows found under the reply's "list" key.
 */
package com.mob.storage.actions;

import com.mob.MobCommunicator;
import com.mob.storage.types.Function;
import com.mob.tools.proguard.PublicMemberKeeper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class Select implements Action<ArrayList<HashMap<String, Object>>>, PublicMemberKeeper {
	private Executor executor;
	private String table;
	private Expression where;
	private ArrayList<Order> orders;

	private String[] fields;
	/**
	 * Each names the aggregated column, and null means not requested; when either is set, the
	 * plain field list is not used.
	 */
	private String count;
	private String sum;
	private int offset;
	private int pageSize;
	
	/**
	 * Each field must be a String or a Function whose value is cast to String; anything else, null
	 * included, throws IllegalArgumentException. No fields at all means "*".
	 */
	public Select(Executor executor, Object... fields) {
		this.executor = executor;
		
		String[] stringFields = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] instanceof String) {
				stringFields[i] = (String) fields[i];
			} else if (fields[i] instanceof Function) {
				stringFields[i] = (String) ((Function) fields[i]).value();
			} else {
				throw new IllegalArgumentException();
			}
		}
		this.fields = stringFields;
		
		if (this.fields.length == 0) {
			this.fields = new String[] { "*" };
		}
		orders = new ArrayList<Order>();
		// The default page is 1000 rows, the same ceiling that limit enforces.
		pageSize = 1000;
	}
	
	public Select count() {
		return count(null);
	}
	
	public Select count(String field) {
		// count() with no argument passes null, which becomes COUNT(*).
		this.count = field == null ? "*" : field;
		return this;
	}
	
	public Select sum(String field) {
		this.sum = field;
		return this;
	}
	
	public Select from(String table) {
		this.table = table;
		return this;
	}
	
	public Select where(Expression where) {
		this.where = where;
		return this;
	}
	
	public Select where(String objectId) {
		// Replaces any where Expression set earlier.
		return where(Expression.field("object_id").eq.value(objectId));
	}
	
	public Select orderBy(Order... orders) {
		// Sort terms add up across calls and are written in call order.
		this.orders.addAll(Arrays.asList(orders));
		return this;
	}
	
	public Select orderBy(String... fields) {
		Order[] orders = new Order[fields.length];
		for (int i = 0; i < fields.length; i++) {
			orders[i] = Order.field(fields[i]);
		}
		return orderBy(orders);
	}
	
	public Select limit(int offset, int pageSize) {
		this.offset = offset;
		// Only the top is clamped: limit(0, 5000) stores 1000, while an offset or page size of
		// zero or below is kept as given.
		this.pageSize = pageSize > 1000 ? 1000 : pageSize;
		return this;
	}
	
	@Override
	public ArrayList<HashMap<String, Object>> execute() throws MobCommunicator.NetworkError, IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		StringBuilder fields = new StringBuilder();
		// With both aggregates set, the column list reads "COUNT(x), SUM(y)".
		if (count != null || sum != null) {
			if (count != null) {
				fields.append("COUNT(").append(count).append(")");
			}
			if (fields.length() > 0 && sum != null) {
				fields.append(", ");
			}
			if (sum != null) {
				fields.append("SUM(").append(sum).append(")");
			}
		} else {
			for (String field : this.fields) {
				if (fields.length() > 0) {
					fields.append(", ");
				}
				fields.append(field);
			}
		}
		StringBuilder orders = new StringBuilder();
		for (Order order : this.orders) {
			if (orders.length() > 0) {
				orders.append(", ");
			}
			orders.append(order);
		}
		
		String sql = "SELECT " + fields + " FROM " + table;
		if (where != null) {
			sql += " WHERE " + where;
		}
		if (orders.length() > 0) {
			sql += " ORDER BY " + orders;
		}
		// LIMIT is always written, so with no limit call the statement ends with "LIMIT 0, 1000;".
		sql += " LIMIT " + offset + ", " + pageSize + ";";
		
		HashMap<String, Object> res = executor.execute(sql);
		// Unchecked cast; when the entry is absent, an empty list is returned.
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
		if (list == null) {
			list = new ArrayList<HashMap<String,Object>>();
		}
		return list;
	}

}
