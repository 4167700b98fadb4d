package com.mob.storage.types;

/**
 * 基本的数据类型
 *
 * @param <RawType> 字符串、数字等等
 */
abstract class BasicType<RawType> extends MapData<RawType> {

	/**
	 * 构造基本数据类型对象
	 *
	 * @param value 指定值
	 */
	BasicType(RawType value) {
		super(value);
	}

}
