/* Stand-in for MobTools' pager view com.mob.tools.gui.MobViewPager: a support ViewPager showing a ViewPagerAdapter. */
package com.mob.tools.gui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MobViewPager extends ViewPager {
	private int current;

	public MobViewPager(Context context) {
		super(context);
	}

	public MobViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final ViewPagerAdapter adapter) {
		setAdapter(new PagerAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View v = adapter.getView(position, null, container);
				container.addView(v);
				return v;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				int from = current;
				current = position;
				adapter.onScreenChange(position, from);
			}
		});
		adapter.onScreenChange(0, 0);
	}
}
