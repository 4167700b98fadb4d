/* Stand-in for MobTools' com.mob.tools.utils.ResHelper: resources by name, sizes, dates and casts. */
package com.mob.tools.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ResHelper {

	private static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringRes(Context context, String name) {
		return getResId(context, "string", name);
	}

	public static int getBitmapRes(Context context, String name) {
		int id = getResId(context, "drawable", name);
		return id != 0 ? id : getResId(context, "mipmap", name);
	}

	public static int getIdRes(Context context, String name) {
		return getResId(context, "id", name);
	}

	public static int getLayoutRes(Context context, String name) {
		return getResId(context, "layout", name);
	}

	/** The string resource called name, or def where the app has none. */
	public static String getStringValue(Context context, String name, String def) {
		int id = getStringRes(context, name);
		return id == 0 ? def : context.getString(id);
	}

	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The time written down to the given Calendar field: YEAR "yyyy", MONTH "yyyy-MM", DATE "yyyy-MM-dd" and so on. */
	public static String longToTime(long time, int precision) {
		String pattern;
		switch (precision) {
			case Calendar.YEAR: pattern = "yyyy"; break;
			case Calendar.MONTH: pattern = "yyyy-MM"; break;
			case Calendar.HOUR: case Calendar.HOUR_OF_DAY: pattern = "yyyy-MM-dd HH"; break;
			case Calendar.MINUTE: pattern = "yyyy-MM-dd HH:mm"; break;
			case Calendar.SECOND: pattern = "yyyy-MM-dd HH:mm:ss"; break;
			case Calendar.MILLISECOND: pattern = "yyyy-MM-dd HH:mm:ss.SSS"; break;
			default: pattern = "yyyy-MM-dd"; break;
		}
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static boolean isLeapYear(int year) {
		return new GregorianCalendar().isLeapYear(year);
	}

	/** obj as the type of def (numbers converted), or def where obj is null or of another kind. */
	public static <T> T forceCast(Object obj, T def) {
		if (obj == null) {
			return def;
		}
		if (def instanceof Number && obj instanceof Number) {
			Number n = (Number) obj;
			Object v = def instanceof Integer ? (Object) n.intValue() : def instanceof Long ? (Object) n.longValue()
					: def instanceof Double ? (Object) n.doubleValue() : def instanceof Float ? (Object) n.floatValue() : obj;
			return (T) v;
		}
		try {
			return def == null || def.getClass().isInstance(obj) ? (T) obj : def;
		} catch (ClassCastException e) {
			return def;
		}
	}
}
