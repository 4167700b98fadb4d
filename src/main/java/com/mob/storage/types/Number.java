package com.mob.storage.types;

/**
 * Number类型
 *
 */
public class Number extends BasicType<java.lang.Number> {

	/**
	 * 构造Number对象
	 *
	 * @param number 赋予数字
	 */
	private Number(java.lang.Number number) {
		super(number);
	}

	/**
	 * 构造Number对象
	 *
	 * @param value 赋予数字
	 * @return Number对象
	 */
	public static Number valueOf(java.lang.Number value) {
		return new Number(value);
	}

	/**
	 * 构造Number对象
	 *
	 * @param value 赋予数字
	 * @return Number对象
	 */
	public static Number valueOf(byte value) {
		return new Number(Byte.valueOf(value));
	}

	/**
	 * 构造Number对象
	 *
	 * @param value 赋予数字
	 * @return Number对象
	 */
	public static Number valueOf(short value) {
		return new Number(Short.valueOf(value));
	}

	/**
	 * 构造Number对象
	 *
	 * @param value 赋予数字
	 * @return Number对象
	 */
	public static Number valueOf(int value) {
		return new Number(Integer.valueOf(value));
	}

	/**
	 * 构造Number对象
	 *
	 * @param value 赋予数字
	 * @return Number对象
	 */
	public static Number valueOf(long value) {
		return new Number(Long.valueOf(value));
	}

	/**
	 * 构造Number对象
	 *
	 * @param value 赋予数字
	 * @return Number对象
	 */
	public static Number valueOf(float value) {
		return new Number(Float.valueOf(value));
	}

	/**
	 * 构造Number对象
	 *
	 * @param value 赋予数字
	 * @return Number对象
	 */
	public static Number valueOf(double value) {
		return new Number(Double.valueOf(value));
	}
}
