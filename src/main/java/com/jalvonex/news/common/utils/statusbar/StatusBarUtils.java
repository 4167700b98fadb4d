/*
 * Sets the status bar color and the light-bar flag by API level: from Lollipop it delegates to
 * StatusBarLollipop, on KitKat to StatusBarKitKat, and below KitKat nothing happens. Before
 * Marshmallow an opaque white color is first darkened with blendWithBlack.
 */
package com.jalvonex.news.common.utils.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public class StatusBarUtils {
    /**
     * Scales each RGB channel by 1 - alpha/255, rounds it, and forces full opacity; for white with
     * alpha 30 the factor is about 0.882, so each channel becomes 225 and the result is
     * 0xffe1e1e1.
     */
    static int blendWithBlack(int color, int alpha)
    {
        // 混合系数
        float coefficient = 1f - (float) alpha / 255;
        return ((int) (((color >> 16) & 0xff) * coefficient + 0.5)) << 16 // R
                | ((int) (((color >> 8) & 0xff) * coefficient + 0.5)) << 8 // G
                | ((int) ((color & 0xff) * coefficient + 0.5)) // B
                | 0xff << 24; // A
    }
    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int statusColor, boolean light)
    {
        // 添加系数，让状态栏颜色暗化（API 23 才有原生的状态栏字体颜色深色代码）
        // -1 即白色
        if (-1 == statusColor && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            statusColor = blendWithBlack(statusColor, 30);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            StatusBarLollipop.setStatusBarColor(activity, statusColor, light);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            StatusBarKitKat.setStatusBarColor(activity, statusColor);
        }
    }
    /**
     * The dark argument is passed on as the light flag, and support is true only on Marshmallow
     * and later.
     */
    public static void setLightStatusBar(@NonNull Activity activity, boolean dark)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            setLightStatusBarCompat(activity, dark, false);
        }
        else
        {
            setLightStatusBarCompat(activity, dark, true);
        }
    }
    public static void setLightStatusBarCompat(@NonNull Activity activity, boolean light, boolean support)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            StatusBarLollipop.setLightStatusBar(activity, light, support);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            StatusBarKitKat.setLightStatusBar(activity);
        }
    }
}
