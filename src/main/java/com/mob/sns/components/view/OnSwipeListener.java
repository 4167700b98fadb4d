package com.mob.sns.components.view;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView滑动监听器
 */
public interface OnSwipeListener<T> {

    /**
     * 滑动时的状态
     *
     * @param viewHolder
     * @param ratio
     * @param direction
     */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /**
     * 滑动后的状态
     *
     * @param viewHolder
     * @param t
     * @param direction
     */
    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    /**
     * 滑动数据被清除
     */
    void onSwipedClear();
}
