/*
 * Stand-in for UMSSDK's com.mob.ums.User: a user's profile as named, typed properties. parseFromMap takes
 * a server row, a tabulate() map or a map of typed values (a Gender, a Date, a City...) and sets the
 * properties it names; tabulate gives the set ones as plain values (codes, {"__type":"Date"} maps, lists).
 * Custom fields come and go under "customInfo".
 */
package com.mob.ums;

import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;
import com.mob.jimu.query.data.DataType;
import com.mob.ums.datatype.City;
import com.mob.ums.datatype.Constellation;
import com.mob.ums.datatype.Country;
import com.mob.ums.datatype.EnumType;
import com.mob.ums.datatype.Gender;
import com.mob.ums.datatype.Province;
import com.mob.ums.datatype.Zodiac;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {
	private final HashMap<String, Object> serverValues = new HashMap<String, Object>();
	private final HashMap<String, DataType<?>> customFields = new HashMap<String, DataType<?>>();

	public final ReadOnlyProperty<String> id = new ServerProperty<String>("id", String.class);
	public final ReadWriteProperty<String> nickname = new ReadWriteProperty<String>("nickname", String.class);
	public final ReadWriteProperty<String> avatarId = new ReadWriteProperty<String>("avatarId", String.class);
	public final ReadWriteProperty<String[]> avatar = new ReadWriteProperty<String[]>("avatar", String[].class);
	public final ReadWriteProperty<Gender> gender = new ReadWriteProperty<Gender>("gender", Gender.class);
	public final ReadWriteProperty<Date> birthday = new ReadWriteProperty<Date>("birthday", Date.class);
	public final ReadWriteProperty<Integer> age = new ReadWriteProperty<Integer>("age", Integer.class);
	public final ReadWriteProperty<Constellation> constellation = new ReadWriteProperty<Constellation>("constellation", Constellation.class);
	public final ReadWriteProperty<Zodiac> zodiac = new ReadWriteProperty<Zodiac>("zodiac", Zodiac.class);
	public final ReadWriteProperty<Country> country = new ReadWriteProperty<Country>("country", Country.class);
	public final ReadWriteProperty<Province> province = new ReadWriteProperty<Province>("province", Province.class);
	public final ReadWriteProperty<City> city = new ReadWriteProperty<City>("city", City.class);
	public final ReadWriteProperty<String> signature = new ReadWriteProperty<String>("signature", String.class);
	public final ReadWriteProperty<String> email = new ReadWriteProperty<String>("email", String.class);
	public final ReadWriteProperty<String> address = new ReadWriteProperty<String>("address", String.class);
	public final ReadWriteProperty<Integer> zipCode = new ReadWriteProperty<Integer>("zipCode", Integer.class);
	public final ReadWriteProperty<String> resume = new ReadWriteProperty<String>("resume", String.class);
	public final ReadOnlyProperty<Date> lastLogin = new ServerProperty<Date>("lastLogin", Date.class);

	private ReadOnlyProperty<?>[] properties() {
		return new ReadOnlyProperty<?>[] {id, nickname, avatarId, avatar, gender, birthday, age, constellation,
				zodiac, country, province, city, signature, email, address, zipCode, resume, lastLogin};
	}

	public Map<String, DataType<?>> getCustomFields() {
		return customFields;
	}

	public DataType<?> getCustomField(String name) {
		return customFields.get(name);
	}

	@SuppressWarnings("unchecked")
	public void parseFromMap(HashMap<String, Object> map) {
		if (map == null) {
			return;
		}
		for (ReadOnlyProperty<?> p : properties()) {
			if (map.containsKey(p.getName())) {
				Object value = convert(map.get(p.getName()), p.getType());
				if (p instanceof ReadWriteProperty) {
					((ReadWriteProperty<Object>) p).set(value);
				} else {
					serverValues.put(p.getName(), value);
				}
			}
		}
		Object custom = map.get("customInfo");
		if (custom instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) custom).entrySet()) {
				final Object value = e.getValue();
				customFields.put(e.getKey(), new DataType<Object>() {
					public Object value() {
						return value;
					}
				});
			}
		}
	}

	public HashMap<String, Object> tabulate() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (ReadOnlyProperty<?> p : properties()) {
			Object value = p.get();
			if (value instanceof EnumType) {
				value = ((EnumType) value).code();
			} else if (value instanceof Date) {
				HashMap<String, Object> date = new HashMap<String, Object>();
				date.put("__type", "Date");
				date.put("val", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
				value = date;
			} else if (value instanceof String[]) {
				value = new ArrayList<String>(Arrays.asList((String[]) value));
			}
			if (value != null) {
				map.put(p.getName(), value);
			}
		}
		if (!customFields.isEmpty()) {
			HashMap<String, Object> custom = new HashMap<String, Object>();
			for (Map.Entry<String, DataType<?>> e : customFields.entrySet()) {
				custom.put(e.getKey(), e.getValue().value());
			}
			map.put("customInfo", custom);
		}
		return map;
	}

	private static Object convert(Object v, Class<?> type) {
		if (v == null || type.isInstance(v)) {
			return v;
		}
		if (type == String.class) {
			return String.valueOf(v);
		}
		if (type == String[].class) {
			if (v instanceof List) {
				List<?> list = (List<?>) v;
				String[] arr = new String[list.size()];
				for (int i = 0; i < arr.length; i++) {
					arr[i] = String.valueOf(list.get(i));
				}
				return arr;
			}
			return new String[] {String.valueOf(v)};
		}
		if (type == Date.class) {
			if (v instanceof Number) {
				return new Date(((Number) v).longValue());
			}
			Object val = v instanceof Map ? ((Map<?, ?>) v).get("val") : v;
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(val));
			} catch (Throwable t) {
				return null;
			}
		}
		int code;
		try {
			code = v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
		} catch (Throwable t) {
			return null;
		}
		if (type == Integer.class) {
			return code;
		} else if (type == Gender.class) {
			return Gender.valueOf(code);
		} else if (type == Constellation.class) {
			return Constellation.valueOf(code);
		} else if (type == Zodiac.class) {
			return Zodiac.valueOf(code);
		} else if (type == Country.class) {
			return Country.valueOf(code);
		} else if (type == Province.class) {
			return Province.valueOf(code);
		} else if (type == City.class) {
			return City.valueOf(code);
		}
		return null;
	}

	/** A property the server sets: read-only to the app, filled by parseFromMap. */
	private class ServerProperty<T> extends ReadOnlyProperty<T> {
		ServerProperty(String name, Class<T> type) {
			super(name, type);
		}

		protected Object onGet() {
			return serverValues.get(getName());
		}
	}
}
