/*
 * Builds a multi-row INSERT. into names the table, and each value call converts one field's values
 * to DataType and stores them as that field's column. execute makes row i out of index i of every
 * column, in field order. The ids of the inserted objects come back from the reply's "objIds"
 * list.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class Insert implements Action<ArrayList<String>>, PublicMemberKeeper {
	private Executor executor;	
	private String table;
	/**
	 * LinkedHashMap keeps fields in call order, so the column list and each row's values line up.
	 * A second value call for the same field replaces its column but keeps the field's first
	 * position.
	 */
	private LinkedHashMap<String, DataType[]> values;
	
	public Insert(Executor executor) {
		this.executor = executor;
		values = new LinkedHashMap<String, DataType[]>();
	}
	
	public Insert into(String table) {
		this.table = table;
		return this;
	}
	
	/**
	 * All public overloads convert to DataType and end here. The array length is the number of
	 * rows this field supplies.
	 */
	private Insert value(String field, DataType... values) {
		this.values.put(field, values);
		return this;
	}
	
	public Insert value(String field, Number... values) {
		DataType[] temp = new DataType[values.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = com.mob.storage.types.Number.valueOf(values[i]);
		}
		return value(field, temp);
	}
	
	public Insert value(String field, boolean... values) {
		DataType[] temp = new DataType[values.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = Bool.valueOf(values[i]);
		}
		return value(field, temp);
	}
	
	public Insert value(String field, String... values) {
		DataType[] temp = new DataType[values.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = Text.valueOf(values[i]);
		}
		return value(field, temp);
	}
	
	public Insert value(String field, Date... values) {
		DataType[] temp = new DataType[values.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = Time.valueOf(values[i]);
		}
		return value(field, temp);
	}
	
	/**
	 * The array overloads make each inner array a single cell, so value("tags", new
	 * String[]{"a","b"}, new String[]{"c"}) gives two rows, each holding one Array.
	 */
	public Insert value(String field, Number[]... values) {
		DataType[] temp = new DataType[values.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = Array.valueOf(values[i]);
		}
		return value(field, temp);
	}
	
	public Insert value(String field, boolean[]... values) {
		DataType[] temp = new DataType[values.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = Array.valueOf(values[i]);
		}
		return value(field, temp);
	}
	
	public Insert value(String field, String[]... values) {
		DataType[] temp = new DataType[values.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = Array.valueOf(values[i]);
		}
		return value(field, temp);
	}
	
	public Insert value(String field, Date[]... values) {
		DataType[] temp = new DataType[values.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = Array.valueOf(values[i]);
		}
		return value(field, temp);
	}
	
	public Insert value(String field, Map<String, ?>... values) {
		DataType[] temp = new DataType[values.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = com.mob.storage.types.Map.valueOf(values[i]);
		}
		return value(field, temp);
	}
	
	public Insert value(String field, KVPair<?>[]... values) {
		DataType[] temp = new DataType[values.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = com.mob.storage.types.Map.valueOf(values[i]);
		}
		return value(field, temp);
	}
	
	@Override
	public ArrayList<String> execute() throws MobCommunicator.NetworkError, IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		// This local list shadows the field and holds the columns in the same order as the names
		// appended to fields.
		ArrayList<DataType[]> values = new ArrayList<DataType[]>(this.values.size());
		StringBuilder fields = new StringBuilder();
		for (Map.Entry<String, DataType[]> entry : this.values.entrySet()) {
			if (fields.length() > 0) {
				fields.append(", ");
			}
			fields.append(entry.getKey());
			values.add(entry.getValue());
		}
		
		// one row per index, the row count taken from the first field
		StringBuilder rows = new StringBuilder();
		// At least one value call must come before execute, or get(0) throws. Every later column
		// needs at least size entries or the lookup below throws ArrayIndexOutOfBoundsException,
		// and entries past size are never read. For example, columns a with 2 values and b with 3
		// values give two rows, and b's third value is dropped.
		int size = values.get(0).length;
		for (int i = 0; i < size; i++) {
			if (rows.length() > 0) {
				rows.append(", ");
			}
			
			StringBuilder row = new StringBuilder();
			for (int j = 0; j < values.size(); j++) {
				DataType v = values.get(j)[i];
				Object o = v.value();
				// A Function's value goes in as is. Other String values are quoted, and non-String
				// values are added through their toString.
				if (!(v instanceof Function)) {
					if (o instanceof String) {
						o = quote((String) o);
					}
				}
				if (row.length() > 0) {
					row.append(", ");
				}
				row.append(o);
			}
			// Rows are joined as "(v1, v2), (v3, v4)".
			rows.append("(").append(row).append(")");
		}
		
		// For example, table t with fields a and b and two rows gives "INSERT INTO t (a, b) VALUES
		// (..), (..);".
		String sql = "INSERT INTO " + table + " (" + fields + ") VALUES " + rows + ";";
		HashMap<String, Object> res = executor.execute(sql);
		// Unchecked cast of the reply entry to a list of id strings; when it is absent, an empty
		// list is returned.
		ArrayList<String> list = (ArrayList<String>) res.get("objIds");
		if (list == null) {
			list = new ArrayList<String>();
		}
		return list;
	}
	
	private static String quote(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

}
