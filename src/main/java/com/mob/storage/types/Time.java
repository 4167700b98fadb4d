package com.mob.storage.types;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间类型
 *
 */
@SuppressWarnings("WeakerAccess")
public class Time extends BasicType<Date> {

	/**
	 * 构造时间类型对象
	 *
	 * @param value 指定值
	 */
	private Time(Date value) {
		super(value);
	}

	/**
	 * 构造时间类型对象
	 *
	 * @param value 指定值
	 * @return 时间类型对象
	 */
	public static Time valueOf(Date value) {
		return new Time(value);
	}

	/**
	 * 构造时间类型对象
	 *
	 * @param value 指定值
	 * @return 时间类型对象
	 */
	public static Time valueOf(Calendar value) {
		return new Time(value.getTime());
	}

	/**
	 * 构造时间类型对象
	 *
	 * @param millis 指定值，毫秒数
	 * @return 时间类型对象
	 */
	public static Time valueOf(long millis) {
		Calendar tempCal = Calendar.getInstance();
		tempCal.clear();
		tempCal.setTimeInMillis(millis);
		return valueOf(tempCal);
	}

	@Override
	public Object value() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(value);
	}

}
