/* Sizes in dp turned into pixels for the screen init was given. */
package com.jalvonex.tpl.core.utils;

import android.content.Context;

public class ViewUtils {
	private static float density = 1f;

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dp(int dp) {
		return (int) (dp * density + 0.5f);
	}
}
