/* Stand-in for MobTools' com.mob.tools.utils.Hashon: JSON to maps and lists and back, on org.json. */
package com.mob.tools.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Hashon {

	public HashMap<String, Object> fromJson(String json) {
		try {
			return (HashMap<String, Object>) unwrap(new JSONObject(json));
		} catch (Throwable t) {
			return new HashMap<String, Object>();
		}
	}

	public String fromHashMap(Map<String, ?> map) {
		return String.valueOf(wrap(map));
	}

	public String fromObject(Object obj) {
		return String.valueOf(wrap(obj));
	}

	private static Object unwrap(Object json) throws Exception {
		if (json instanceof JSONObject) {
			JSONObject o = (JSONObject) json;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String k = it.next();
				map.put(k, unwrap(o.get(k)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			JSONArray a = (JSONArray) json;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				list.add(unwrap(a.get(i)));
			}
			return list;
		}
		return json == JSONObject.NULL ? null : json;
	}

	private static Object wrap(Object obj) {
		if (obj == null) {
			return JSONObject.NULL;
		}
		if (obj instanceof Map) {
			JSONObject o = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
				try {
					o.put(String.valueOf(e.getKey()), wrap(e.getValue()));
				} catch (Exception ignore) {
				}
			}
			return o;
		}
		if (obj instanceof Collection || obj.getClass().isArray()) {
			JSONArray a = new JSONArray();
			if (obj instanceof Collection) {
				for (Object item : (Collection<?>) obj) {
					a.put(wrap(item));
				}
			} else {
				for (int i = 0; i < Array.getLength(obj); i++) {
					a.put(wrap(Array.get(obj, i)));
				}
			}
			return a;
		}
		if (obj instanceof Number || obj instanceof Boolean || obj instanceof String) {
			return obj;
		}
		return String.valueOf(obj);
	}
}
