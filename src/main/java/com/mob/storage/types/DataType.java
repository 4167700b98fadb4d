package com.mob.storage.types;

/**
 * 数据类型
 *
 * @param <RawType> 这个类对应的数据类型需要是什么类型的
 */
public abstract class DataType<RawType> {
	protected RawType value;

	/**
	 * 构造基本的数据类型
	 *
	 * @param value 需要构造的值
	 */
	DataType(RawType value) {
		this.value = value;
	}

	/**
	 * 获取某个值
	 *
	 * @return 某个值
	 */
	public Object value() {
		return value;
	}
}
