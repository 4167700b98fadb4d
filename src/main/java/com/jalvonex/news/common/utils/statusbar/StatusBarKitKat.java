/*
 * Colors the status bar on API 19 and 20. It makes the bar translucent and puts a plain colored
 * View, as tall as the system status bar, into the decor view. The View is found again by its tag,
 * so repeated calls recolor the same view instead of adding new ones.
 */
package com.jalvonex.news.common.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * API 19、20 的状态栏：透明状态栏，下面垫一个有颜色的 View
 */
@TargetApi(19)
public class StatusBarKitKat {

    private static final String TAG_STATUS_BAR = "news_status_bar_view";

    public static void setStatusBarColor(Activity activity, int statusColor) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View bar = decor.findViewWithTag(TAG_STATUS_BAR);
        if (bar == null) {
            bar = new View(activity);
            bar.setTag(TAG_STATUS_BAR);
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The height comes from the platform's status_bar_height dimension. When that resource
            // is missing, the bar is 0 pixels tall and shows nothing.
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            decor.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        bar.setBackgroundColor(statusColor);
    }

    /**
     * 这两个版本不能把状态栏图标变成深色，只能用系统带暗影的透明状态栏，让图标在浅色背景上看得清
     */
    public static void setLightStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
