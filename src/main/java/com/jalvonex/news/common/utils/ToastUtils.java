/*
 * Shows toasts from string resources, including the no-network message.
 */
package com.jalvonex.news.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.mob.tools.utils.ResHelper;

/**
 * 提示
 */
public class ToastUtils {

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * 网络不可用的提示
     */
    public static void noNetwork(Context context) {
        // The message id is looked up by resource name at run time through ResHelper.
        show(context, ResHelper.getStringRes(context, "news_hs_network_error"), Toast.LENGTH_SHORT);
    }
}
