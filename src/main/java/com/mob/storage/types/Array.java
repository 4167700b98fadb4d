package com.mob.storage.types;

import com.mob.tools.utils.Hashon;

import java.util.Date;

/**
 * 数组类型
 *
 * @param <T> 基本数据类型
 */
@SuppressWarnings("unchecked")
public class Array<T extends BasicType> extends MapData<T[]> {

	/**
	 * 构造指定值的数组对象
	 *
	 * @param value 指定值
	 */
	private Array(T[] value) {
		super(value);
	}

	/**
	 * 构造指定值的数组对象
	 *
	 * @param values 指定值
	 * @return 数组对象
	 */
	public static <T extends BasicType> Array<T> valueOf(T... values) {
		return new Array<T>(values);
	}

	/**
	 * 构造指定值的Boolean数组对象
	 *
	 * @param bools 指定值
	 * @return Boolean数组对象
	 */
	public static Array<Bool> valueOf(boolean... bools) {
		Bool[] bas = new Bool[bools.length];
		for (int i = 0; i < bas.length; i++) {
			bas[i] = Bool.valueOf(bools[i]);
		}
		return valueOf(bas);
	}

	/**
	 * 构造指定值的Number数组对象
	 *
	 * @param numbers 指定值
	 * @return Number数组对象
	 */
	public static Array<Number> valueOf(java.lang.Number... numbers) {
		Number[] nus = new Number[numbers.length];
		for (int i = 0; i < nus.length; i++) {
			nus[i] = Number.valueOf(numbers[i]);
		}
		return valueOf(nus);
	}

	/**
	 * 构造指定值的Text数组对象
	 *
	 * @param strings 指定值
	 * @return Text数组对象
	 */
	public static Array<Text> valueOf(String... strings) {
		Text[] texts = new Text[strings.length];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = Text.valueOf(strings[i]);
		}
		return valueOf(texts);
	}

	/**
	 * 构造指定值的Time数组对象
	 *
	 * @param dates 指定值
	 * @return Time数组对象
	 */
	public static Array<Time> valueOf(Date... dates) {
		Time[] ts = new Time[dates.length];
		for (int i = 0; i < dates.length; i++) {
			ts[i] = Time.valueOf(dates[i]);
		}
		return valueOf(ts);
	}

	@Override
	public Object value() {
		Object[] temp = new Object[value.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = value[i].value();
		}
		String str = new Hashon().fromObject(temp);
		return str.length() > 0 ? "{" + str.substring(1, str.length() - 1) + "}" : "{}";
	}

}
