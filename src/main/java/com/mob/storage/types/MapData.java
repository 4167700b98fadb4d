package com.mob.storage.types;

/**
 * MOB_MAP类型
 *
 * @param <RawType> 基本的数据类型，除MOB_MAP类型
 */
public abstract class MapData<RawType> extends DataType<RawType> {

	/**
	 * 创建基本的数据类型，除MOB_MAP类型
	 *
	 * @param value 数据值
	 */
	MapData(RawType value) {
		super(value);
	}
}
