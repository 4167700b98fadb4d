/*
 * Only the intercept step is guarded; the pager's own touch handling is unchanged.
 */
package com.jalvonex.tpl.sns.common.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 与可缩放的 PhotoView 一起使用的 ViewPager：多点触控时 ViewPager 可能抛出的
 * IllegalArgumentException 被忽略
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event to the child view, so the pager does not take over
			// that gesture.
			return false;
		}
	}
}
