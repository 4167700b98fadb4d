/*
 * Sets the status bar color on API 21 and later through Window.setStatusBarColor. It then sets or
 * clears the light-status-bar flag, which has an effect only from API 23.
 */
package com.jalvonex.news.common.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * API 21 及以上的状态栏：系统绘制状态栏背景，API 23 起可以用深色的状态栏图标
 */
@TargetApi(21)
public class StatusBarLollipop {

    public static void setStatusBarColor(Activity activity, int statusColor, boolean light) {
        Window window = activity.getWindow();
        // The translucent flag would override the color, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be on for setStatusBarColor to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        setLightStatusBar(activity, light, android.os.Build.VERSION.SDK_INT >= 23);
    }

    /**
     * @param light   浅色状态栏（深色图标）
     * @param support 系统是否支持深色的状态栏图标（API 23）
     */
    @TargetApi(23)
    public static void setLightStatusBar(Activity activity, boolean light, boolean support) {
        // Below API 23 the light flag does not exist, so nothing changes.
        if (!support) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reads the current flags and changes only the light-status-bar bit, so any other system
        // UI flags already set stay as they were.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
