package com.mob.storage.types;

import com.mob.tools.proguard.PublicMemberKeeper;

import java.util.Date;

/**
 * 函数
 */
public class Function extends DataType<String> implements PublicMemberKeeper {

	private Function(String value) {
		super(value);
	}

	private static String quote(Object text) {
		return "'" + String.valueOf(text).replace("'", "''") + "'";
	}

	private static Function arrayAppend(String arrayField, BasicType value) {
		Object vTemp = value.value();
		String v = vTemp instanceof String ? quote(vTemp) : String.valueOf(vTemp);
		String func = "mob_array_append(" + arrayField + ", " + v + ")";
		return new Function(func);
	}

	/**
	 * 向MOB_ARRAY类型的字段append一个number，number不能是字符串
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param number     number值
	 * @return 函数
	 */
	public static Function arrayAppend(String arrayField, java.lang.Number number) {
		return arrayAppend(arrayField, Number.valueOf(number));
	}

	/**
	 * 向MOB_ARRAY类型的字段append一个boolean
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param bool       boolean值
	 * @return 函数
	 */
	public static Function arrayAppend(String arrayField, boolean bool) {
		return arrayAppend(arrayField, Bool.valueOf(bool));
	}

	/**
	 * 向MOB_ARRAY类型的字段append一个string
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param string     string值
	 * @return 函数
	 */
	public static Function arrayAppend(String arrayField, String string) {
		return arrayAppend(arrayField, Text.valueOf(string));
	}

	/**
	 * 向MOB_ARRAY类型的字段append一个date
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param date       date值
	 * @return 函数
	 */
	public static Function arrayAppend(String arrayField, Date date) {
		return arrayAppend(arrayField, Time.valueOf(date));
	}

	private static Function arrayPrepend(String arrayField, BasicType value) {
		Object vTemp = value.value();
		String v = vTemp instanceof String ? quote(vTemp) : String.valueOf(vTemp);
		String func = "mob_array_prepend(" + v + ", " + arrayField + ")";
		return new Function(func);
	}

	/**
	 * 用number值向MOB_ARRAY类型的字段头部添加一个元素，number不能是字符串，不能是boolean
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param number     number值
	 * @return 函数
	 */
	public static Function arrayPrepend(String arrayField, java.lang.Number number) {
		return arrayPrepend(arrayField, Number.valueOf(number));
	}

	/**
	 * 用boolean值向MOB_ARRAY类型的字段头部添加一个元素
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param bool       boolean值
	 * @return 函数
	 */
	public static Function arrayPrepend(String arrayField, boolean bool) {
		return arrayPrepend(arrayField, Bool.valueOf(bool));
	}

	/**
	 * 用string值向MOB_ARRAY类型的字段头部添加一个元素
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param string     string值
	 * @return 函数
	 */
	public static Function arrayPrepend(String arrayField, String string) {
		return arrayPrepend(arrayField, Text.valueOf(string));
	}

	/**
	 * 用date值向MOB_ARRAY类型的字段头部添加一个元素
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param date       date值
	 * @return 函数
	 */
	public static Function arrayPrepend(String arrayField, Date date) {
		return arrayPrepend(arrayField, Time.valueOf(date));
	}

	private static Function arrayRemove(String arrayField, BasicType value) {
		Object vTemp = value.value();
		String v = vTemp instanceof String ? quote(vTemp) : String.valueOf(vTemp);
		String func = "mob_array_remove(" + arrayField + ", " + v + ")";
		return new Function(func);
	}

	/**
	 * 用number值移除MOB_ARRAY类型的字段中的匹配的元素，number不能是字符串，不能是boolean
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param number     number值
	 * @return 函数
	 */
	public static Function arrayRemove(String arrayField, java.lang.Number number) {
		return arrayRemove(arrayField, Number.valueOf(number));
	}

	/**
	 * 用boolean值移除MOB_ARRAY类型的字段中的匹配的元素
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param bool       boolean值
	 * @return 函数
	 */
	public static Function arrayRemove(String arrayField, boolean bool) {
		return arrayRemove(arrayField, Bool.valueOf(bool));
	}

	/**
	 * 用string值移除MOB_ARRAY类型的字段中的匹配的元素
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param string     string值
	 * @return 函数
	 */
	public static Function arrayRemove(String arrayField, String string) {
		return arrayRemove(arrayField, Text.valueOf(string));
	}

	/**
	 * 用date值移除MOB_ARRAY类型的字段中的匹配的元素
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param date       date值
	 * @return 函数
	 */
	public static Function arrayRemove(String arrayField, Date date) {
		return arrayRemove(arrayField, Time.valueOf(date));
	}

	private static Function arrayContains(String arrayField, BasicType value) {
		Object vTemp = value.value();
		String v = vTemp instanceof String ? quote(vTemp) : String.valueOf(vTemp);
		String func = "mob_array_contains(" + arrayField + ", " + v + ")";
		return new Function(func);
	}

	/**
	 * 判断MOB_ARRAY类型的字段中是否有匹配的number值
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param number     number值
	 * @return 函数
	 */
	public static Function arrayContains(String arrayField, java.lang.Number number) {
		return arrayContains(arrayField, Number.valueOf(number));
	}

	/**
	 * 判断MOB_ARRAY类型的字段中是否有匹配的boolean值
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param bool       boolean值
	 * @return 函数
	 */
	public static Function arrayContains(String arrayField, boolean bool) {
		return arrayContains(arrayField, Bool.valueOf(bool));
	}

	/**
	 * 判断MOB_ARRAY类型的字段中是否有匹配的string值
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param string     string值
	 * @return 函数
	 */
	public static Function arrayContains(String arrayField, String string) {
		return arrayContains(arrayField, Text.valueOf(string));
	}

	/**
	 * 判断MOB_ARRAY类型的字段中是否有匹配的date值
	 *
	 * @param arrayField MOB_ARRAY字段
	 * @param date       date值
	 * @return 函数
	 */
	public static Function arrayContains(String arrayField, Date date) {
		return arrayContains(arrayField, Time.valueOf(date));
	}

	/**
	 * 设置某个字段为同一表中某行的某个字段的值
	 *
	 * @param originClass 目标表类名
	 * @param fieldToSet  目标字段名
	 * @param fieldToGet  要获取的字段名，默认为*
	 * @return 函数
	 */
	public static Function pointerToMap(String originClass, String fieldToSet, String... fieldToGet) {
		if (fieldToGet.length == 0) {
			fieldToGet = new String[]{"*"};
		}
		StringBuilder s = new StringBuilder();
		for (String f : fieldToGet) {
			if (s.length() > 0) {
				s.append(", ");
			}
			s.append(f);
		}
		String get = quote(s.toString());
		String func = "mob_pointer(" + originClass + ", " + get + ", " + quote(fieldToSet) + ")";
		return new Function(func);
	}

	/**
	 * 获取MOB_MAP字段里的某个字段的值
	 *
	 * @param mapField    MOB_MAP字段
	 * @param fieldToGet  要获取的字段名
	 * @param innerFields 内部字段名
	 * @return 函数
	 */
	public static Function getFieldInMap(String mapField, String fieldToGet, String... innerFields) {
		StringBuilder s = new StringBuilder();
		for (String f : innerFields) {
			if (s.length() > 0) {
				s.append(", ");
			}
			s.append(f);
		}
		String func = "mob_json_attr(" + mapField + ", " + quote(s.toString()) + ", " + quote(fieldToGet) + ")";
		return new Function(func);
	}

	/**
	 * 获取{@link Query}时像这样：
	 * Query("Family").EqualTo(Function.getFieldInMapForQuery("Profile","$.size.width"),5).Desc("objectId").Find()
	 *
	 * @param mapField    查询目标MOB_MAP字段
	 * @param conditional 查询条件字符串
	 * @return 函数对象
	 */
	public static Function getFieldInMapForQuery(String mapField, String conditional) {
		String func = "mob_json_condition(" + mapField + ", " + quote(conditional) + ")";
		return new Function(func);
	}
}
