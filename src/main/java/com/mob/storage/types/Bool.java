package com.mob.storage.types;

/**
 * Boolean类型
 *
 */
public class Bool extends BasicType<Boolean> {

	/**
	 * 构造Boolean类型对象
	 *
	 * @param value 指定值
	 */
	private Bool(boolean value) {
		super(value);
	}

	/**
	 * 构造Boolean类型对象
	 *
	 * @param value 指定值
	 * @return Boolean类型对象
	 */
	public static Bool valueOf(boolean value) {
		return new Bool(value);
	}
}
