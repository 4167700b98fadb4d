/*
 * Stand-in for MobTools' com.mob.tools.utils.SharePrefrenceHelper: a named SharedPreferences file
 * whose values are any Serializable object, kept as Base64 of its Java serialization.
 */
package com.mob.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharePrefrenceHelper {
	private final Context context;
	private SharedPreferences prefs;

	public SharePrefrenceHelper(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public void open(String name, int version) {
		prefs = context.getSharedPreferences(name + "_" + version, Context.MODE_PRIVATE);
	}

	public void put(String key, Object value) {
		if (value == null) {
			remove(key);
			return;
		}
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(buf);
			out.writeObject(value);
			out.close();
			prefs.edit().putString(key, Base64.encodeToString(buf.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (Throwable t) {
			throw new IllegalArgumentException(t);
		}
	}

	public Object get(String key) {
		String s = prefs.getString(key, null);
		if (s == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
			return in.readObject();
		} catch (Throwable t) {
			return null;
		}
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
