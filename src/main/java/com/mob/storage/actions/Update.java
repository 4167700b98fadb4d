/*
 * Builds and runs an UPDATE on the table given to the constructor. Each set call records one
 * field's new value, either as a DataType literal or as a whole Expression. execute writes the
 * assignments in call order and adds an optional object_id filter. It returns the reply's count
 * parsed as an integer, or 0 when the count cannot be parsed.
 */
package com.mob.storage.actions;

import com.mob.MobCommunicator;
import com.mob.storage.types.Array;
import com.mob.storage.types.Bool;
import com.mob.storage.types.DataType;
import com.mob.storage.types.Function;
import com.mob.storage.types.Text;
import com.mob.storage.types.Time;
import com.mob.tools.network.KVPair;
import com.mob.tools.proguard.PublicMemberKeeper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class Update implements Action<Integer>, PublicMemberKeeper {
	private Executor executor;
	private String table;
	/**
	 * Holds DataType or Expression values. LinkedHashMap keeps call order, and setting the same
	 * field again replaces its value in place.
	 */
	private LinkedHashMap<String, Object> sets;
	private String objectId;
	
	public Update(Executor executor, String table) {
		this.executor = executor;
		this.table = table;
		sets = new LinkedHashMap<String, Object>();
	}
	
	/**
	 * The field name is used only as the map key. The Expression is written whole with no "field
	 * =" prefix, so it must hold the full assignment, for example
	 * Expression.field("n").eq.field("m") renders "n = m".
	 */
	public Update set(String field, Expression value) {
		sets.put(field, value);
		return this;
	}
	
	/**
	 * Private funnel that every typed overload calls after converting its value.
	 */
	private Update set(String field, DataType value) {
		sets.put(field, value);
		return this;
	}
	
	public Update set(String field, Number value) {
		return set(field, com.mob.storage.types.Number.valueOf(value));
	}
	
	public Update set(String field, boolean value) {
		return set(field, Bool.valueOf(value));
	}
	
	public Update set(String field, String value) {
		return set(field, Text.valueOf(value));
	}
	
	public Update set(String field, Date value) {
		return set(field, Time.valueOf(value));
	}
	
	/**
	 * A varargs call stores one Array value for the field, not several assignments.
	 */
	public Update set(String field, Number... value) {
		return set(field, Array.valueOf(value));
	}
	
	public Update set(String field, boolean... value) {
		return set(field, Array.valueOf(value));
	}
	
	public Update set(String field, String... value) {
		return set(field, Array.valueOf(value));
	}
	
	public Update set(String field, Date... value) {
		return set(field, Array.valueOf(value));
	}
	
	public Update set(String field, Map<String, ?> value) {
		return set(field, com.mob.storage.types.Map.valueOf(value));
	}
	
	public Update set(String field, KVPair<?>... value) {
		return set(field, com.mob.storage.types.Map.valueOf(value));
	}
	
	public Update where(String objectId) {
		this.objectId = objectId;
		return this;
	}

	@Override
	public Integer execute() throws MobCommunicator.NetworkError, IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : sets.entrySet()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			Object value = entry.getValue();
			if (value instanceof DataType) {
				DataType data = (DataType) value;
				Object raw = data.value();
				// Function values and non-String values are added as is; String values are quoted
				// with inner quotes doubled.
				if ((data instanceof Function) || !(raw instanceof String)) {
					sb.append(entry.getKey()).append(" = ").append(raw);
				} else {
					sb.append(entry.getKey()).append(" = ").append(quote((String) raw));
				}
			} else {
				sb.append(value.toString()); // expression
			}
		}
		
		String sql = "UPDATE " + table + " SET " + sb;
		// Without a where call no WHERE clause is added, so the statement covers every row of the
		// table.
		if (objectId != null) {
			sql += " WHERE object_id = " + quote(objectId);
		}
		sql += ";";
		
		HashMap<String, Object> res = executor.execute(sql);
		int count = 0;
		try {
			// A count that is missing or not an integer leaves the result at 0.
			count = Integer.parseInt(String.valueOf(res.get("count")));
		} catch (Throwable t) {}
		return count;
	}
	
	private static String quote(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

}
