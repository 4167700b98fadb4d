/*
 * Label turns a server record into typed properties and back: a read-only id, a name, and two
 * timestamps kept as epoch milliseconds in one-element arrays that the property getters read.
 * parseFromMap fills that state from a map, and valueOf and fromMap each build a fresh instance
 * through it. tabulate goes the other way, writing the public read-write properties into a map and
 * each date as a nested map with a "__type" marker and a "val" string.
 */
package com.jalvonex.tpl.sns.common.bean;

import com.jalvonex.news.common.model.Model;
import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;
import com.mob.tools.utils.ReflectHelper;
import com.mob.ums.datatype.EnumType;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Label extends Model {

	/**
	 * The one-element array lets the anonymous getter read a value that parseFromMap writes;
	 * object_id has no setter, so parseFromMap is its only source.
	 */
	private final String[] idVal = new String[1];
	public final ReadOnlyProperty<String> object_id = new ReadOnlyProperty<String>("object_id", String.class) {
		protected String onGet() {
			return idVal[0];
		}
	};

	public final ReadWriteProperty<String> label_name = new ReadWriteProperty<String>("label_name", String.class);

	/**
	 * create_at's getter builds a new Date from these milliseconds on every read; with nothing
	 * parsed the value stays 0.
	 */
	private final long[] createAtVal = new long[1];
	public final ReadWriteProperty<Date> create_at = new ReadWriteProperty<Date>("create_at", Date.class) {
		protected Date onGet() {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.setTimeInMillis(createAtVal[0]);
			return cal.getTime();
		}
	};

	private final long[] updateAtVal = new long[1];
	public final ReadWriteProperty<Date> update_at = new ReadWriteProperty<Date>("update_at", Date.class) {
		protected Date onGet() {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.setTimeInMillis(updateAtVal[0]);
			return cal.getTime();
		}
	};

	/**
	 * map转Bean
	 * @param result
	 */
	public void parseFromMap(HashMap<String, Object> result) {
		if (result.containsKey("object_id")) {
			idVal[0] = (String) result.get("object_id");
		}
		if (result.containsKey("label_name")) {
			label_name.set((String) result.get("label_name"));
		}
		// The zone in this pattern is a numeric offset such as +0800, and Locale.US keeps parsing
		// independent of the device locale; a parse failure is swallowed and the earlier value is
		// kept.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		if (result.containsKey("create_at")) {
			try {
				createAtVal[0] = sdf.parse(String.valueOf(result.get("create_at"))).getTime();
			} catch(Throwable t) {}
		}
		if (result.containsKey("update_at")) {
			try {
				updateAtVal[0] = sdf.parse(String.valueOf(result.get("update_at"))).getTime();
			} catch(Throwable t) {}
		}
		// create_at.getName() is "create_at", so this block reads the same key as the block above
		// and overwrites its result on success. A Long is taken as epoch milliseconds; anything
		// else must be a map whose "val" is "yyyy-MM-dd HH:mm:ss" in the default zone, the shape
		// tabulate writes. A plain string already parsed above fails the HashMap cast here, so the
		// earlier value stays.
		if (result.containsKey(create_at.getName())) {
			try {
				Object vObj = result.get(create_at.getName());
				Calendar cal = Calendar.getInstance(); cal.clear();
				if (vObj instanceof Long) {
					cal.setTime(new Date((Long) vObj));
				} else {
					HashMap<String, Object> valMap = (HashMap<String, Object>) vObj;
					java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					cal.setTime(sdf1.parse(String.valueOf(valMap.get("val"))));
				}
				createAtVal[0] = cal.getTimeInMillis();
			} catch (Throwable t) {}
		}
		// This mirrors the create_at block for update_at.
		if (result.containsKey(update_at.getName())) {
			try {
				Object vObj = result.get(update_at.getName());
				Calendar cal = Calendar.getInstance(); cal.clear();
				if (vObj instanceof Long) {
					cal.setTime(new Date((Long) vObj));
				} else {
					HashMap<String, Object> valMap = (HashMap<String, Object>) vObj;
					java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					cal.setTime(sdf1.parse(String.valueOf(valMap.get("val"))));
				}
				updateAtVal[0] = cal.getTimeInMillis();
			} catch (Throwable t) {}
		}
	}

	/**
	 * map转Bean
	 * @param hashMap
	 * @return
	 */
	@Override
	public Model valueOf(HashMap<String, Object> hashMap){
		Label bean = new Label();
		bean.parseFromMap(hashMap);
		return bean;
	}

	/**
	 * 获取基础字段属性
	 * @return
	 * @throws IllegalAccessException
	 */
	public HashMap<String, ReadWriteProperty<?>> getDefaultFields() throws IllegalAccessException {
		// Only public fields declared exactly as ReadWriteProperty are collected, so object_id, a
		// ReadOnlyProperty, is left out; the keys are property names.
		HashMap<String, ReadWriteProperty<?>> fields = new HashMap<String, ReadWriteProperty<?>>();
		for(Field f : Label.class.getFields()) {
			if(ReadWriteProperty.class.equals(f.getType())){
				f.setAccessible(true);
				ReadWriteProperty<?> v = (ReadWriteProperty<?>) f.get(this);
				fields.put(v.getName(), v);
			}
		}
		return  fields;
	}

	public HashMap<String, Object> tabulate() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			HashMap<String, ReadWriteProperty<?>> fields = getDefaultFields();
			for (ReadWriteProperty<?> field:fields.values()) {
				// Unset properties are left out of the map rather than written as null.
				if(field.isNull()) {
					continue;
				}
				if (EnumType.class.isAssignableFrom(field.getType())) {
					EnumType enumType = (EnumType) field.get();
					map.put(field.getName(), enumType.code());
				} else if (Date.class.equals(field.getType())) {
					HashMap<String, Object> vObj = new HashMap<String, Object>();
					vObj.put("__type", "Date");
					java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					vObj.put("val", sdf.format((Date) field.get()));
					map.put(field.getName(), vObj);
				} else if (field.getType().isArray()) {
					// The array length is read reflectively, the elements are copied into an
					// Object[], and the result is stored as a List.
					int length = (Integer) ReflectHelper.getInstanceField(field.get(), "length");
					Object[] v = new Object[length];
					System.arraycopy(field.get(), 0, v, 0, length);
					map.put(field.getName(), new ArrayList<Object>(Arrays.asList(v)));
				} else {
					map.put(field.getName(), field.get());
				}
			}
		} catch (Throwable t) {}
		return map;
	}

	/**
	 * map转Bean
	 * @param result
	 */
	public static Label fromMap(HashMap<String, Object> result) {
		Label bean = new Label();
		bean.parseFromMap(result);
		return bean;
	}
}
