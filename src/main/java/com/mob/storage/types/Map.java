/*
 * Holds a string-keyed map of storage values and converts between it and plain Java data. Both
 * valueOf factories test each value's runtime type in a fixed order and keep a MapData as is, wrap
 * a String, Boolean, number or Date, or turn a String[], boolean[], Number[] or Date[] into an
 * Array. Any other value, null included, is dropped and its key left out. toString unwraps every
 * entry back to plain objects and hands the result to Hashon.fromHashMap.
 */
package com.mob.storage.types;

import com.mob.tools.network.KVPair;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Map数据类型
 */
public class Map extends DataType<java.util.Map<String, MapData>> {

	private Map(java.util.Map<String, MapData> value) {
		super(value);
	}

	/**
	 * 通过Map对象构建一个适配的Map类型
	 *
	 * @param map Map对象，Key只能为String类型，Value只限于基本数据类型及其数组类型，所有数字类型都将转换为Number
	 * @return 适合存储类型的MOB_MAP
	 */
	public static Map valueOf(java.util.Map<String, ?> map) {
		java.util.Map<String, MapData> result = new HashMap<String, MapData>();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			Object obj = map.get(key);
			// This check comes first, so values that are already wrapped, Array included, pass
			// through unchanged.
			if (obj instanceof MapData) {
				result.put(key, (MapData) obj);
			} else if (obj instanceof String) {
				result.put(key, Text.valueOf((String) obj));
			} else if (obj instanceof Boolean) {
				result.put(key, Bool.valueOf((Boolean) obj));
			} else if (obj instanceof java.lang.Number) {
				result.put(key, Number.valueOf((java.lang.Number) obj));
			} else if (obj instanceof Date) {
				result.put(key, Time.valueOf((Date) obj));
			} else if (obj instanceof String[]) {
				result.put(key, Array.valueOf((String[]) obj));
			} else if (obj instanceof boolean[]) {
				result.put(key, Array.valueOf((boolean[]) obj));
			} else if (obj instanceof java.lang.Number[]) {
				// Array covariance lets Integer[] or Double[] match here, but a primitive int[] or
				// a Boolean[] matches no branch and is dropped.
				result.put(key, Array.valueOf((java.lang.Number[]) obj));
			} else if (obj instanceof Date[]) {
				result.put(key, Array.valueOf((Date[]) obj));
			}
		}

		return new Map(result);
	}

	/**
	 * 通过{@link KVPair}参数对象构建一个适配的Map类型
	 *
	 * @param kv KV参数对象，Key只能为String类型，Value只限于基本数据类型及其数组类型，所有数字类型都将转换为Number
	 * @return 适合存储类型的MOB_MAP
	 */
	public static Map valueOf(KVPair<?>... kv) {
		java.util.Map<String, MapData> result = new HashMap<String, MapData>();
		// Entries go into a HashMap, so when two pairs share a name the later one wins.
		for (KVPair<?> pair : kv) {
			Object obj = pair.value;
			if (obj instanceof MapData) {
				result.put(pair.name, (MapData) obj);
			} else if (obj instanceof String) {
				result.put(pair.name, Text.valueOf((String) obj));
			} else if (obj instanceof Boolean) {
				result.put(pair.name, Bool.valueOf((Boolean) obj));
			} else if (obj instanceof java.lang.Number) {
				result.put(pair.name, Number.valueOf((java.lang.Number) obj));
			} else if (obj instanceof Date) {
				result.put(pair.name, Time.valueOf((Date) obj));
			} else if (obj instanceof String[]) {
				result.put(pair.name, Array.valueOf((String[]) obj));
			} else if (obj instanceof boolean[]) {
				result.put(pair.name, Array.valueOf((boolean[]) obj));
			} else if (obj instanceof java.lang.Number[]) {
				result.put(pair.name, Array.valueOf((java.lang.Number[]) obj));
			} else if (obj instanceof Date[]) {
				result.put(pair.name, Array.valueOf((Date[]) obj));
			}
		}

		return new Map(result);
	}

	@Override
	public String toString() {
		java.util.Map<String, Object> temp = new HashMap<String, Object>();
		Set<String> keys = value.keySet();
		for (String key : keys) {
			MapData data = value.get(key);
			// Array.value() would yield a braced string; unwrapping the elements into an ArrayList
			// instead lets Hashon write a real list.
			if (data instanceof Array) {
				Array ar = (Array) data;
				BasicType[] base = (BasicType[]) ar.value;
				Object[] objects = new Object[base.length];
				for (int i = 0; i < objects.length; i++) {
					objects[i] = base[i].value();
				}
				temp.put(key, new ArrayList<Object>(Arrays.asList(objects)));
			} else {
				// For a Time this is the formatted date string, not the Date itself.
				temp.put(key, data.value());
			}
		}
		return new Hashon().fromHashMap(temp);
	}
}
