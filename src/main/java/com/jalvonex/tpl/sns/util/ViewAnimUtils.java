/*
 * Creates two 500 ms animations: a rotation about a view's own center that keeps its final angle,
 * and an integer animator that resizes a view's height frame by frame. Callers start the returned
 * objects themselves.
 */
package com.jalvonex.tpl.sns.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;

public class ViewAnimUtils {

    /**
     * 创建旋转动画
     */
    public static RotateAnimation createRotateAnimation(float from, float to) {
        RotateAnimation animation = new RotateAnimation(from, to,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Keeps the end angle after the animation ends; rotating 0 to 180 leaves the view turned
        // over rather than snapping back.
        animation.setFillAfter(true);
        animation.setDuration(500);
        return animation;
    }


    /**
     * 创建控件高度变化动画
     */
    public static ValueAnimator createHeightAnimator(final View view, int from, int to) {
        ValueAnimator va = ValueAnimator.ofInt(from, to);
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the layout height and reapplies the
                // params so the view is laid out again; the view must already have layout params.
                int h = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = h;
                view.setLayoutParams(layoutParams);
            }
        });
        return va;
    }
}
