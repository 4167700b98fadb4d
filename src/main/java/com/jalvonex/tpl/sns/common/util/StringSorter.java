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
	 * @param a
	 */
	public static String[] sortStrings(String[] a) {
		ArrayList<String> arrayList = new ArrayList<String>();

		arrayList.addAll(Arrays.asList(a));
		Collections.sort(arrayList, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareStrings((String) o1, (String) o2);
			}
			
			public int compareStrings(String s1, String s2) {
				return s1.compareTo(s2);
			}
		});
		
		return (String[]) arrayList.toArray(new String[arrayList.size()]);
	}
	
}
