/*
 * StringSorter returns a new array sorted in natural String order and leaves the input array
 * unchanged.
 */
package com.jalvonex.tpl.sns.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * 按字符排序
 */
public class StringSorter {

	/**
	 * 对数组中的字符串进行排序
	 * @param strings
	 */
	public static String[] sortStrings(String[] strings) {
		ArrayList<String> arrayList = new ArrayList<String>();

		arrayList.addAll(Arrays.asList(strings));
		// compareTo orders by UTF-16 code unit and is case-sensitive, so "B" sorts before "a"; a
		// null element makes the comparison throw.
		Collections.sort(arrayList, new Comparator<String>() {
			public int compare(String s1, String s2) {
				return s1.compareTo(s2);
			}
		});
		
		return arrayList.toArray(new String[arrayList.size()]);
	}
	
}
