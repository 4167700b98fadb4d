package com.mob.storage.types;

/**
 * 文本类型
 *
 */
public class Text extends BasicType<String> {

	/**
	 * 构造文本类型对象
	 *
	 * @param value 指定值
	 */
	private Text(String value) {
		super(value);
	}

	/**
	 * 构造文本类型对象
	 *
	 * @param value 指定值
	 * @return 文本类型对象
	 */
	public static Text valueOf(String value) {
		return new Text(value);
	}

}
