/*
 * Supplies one full-page guide image per page and, on each page change, reports the new page to
 * the PageChangeListener and moves the IndicatorView's highlight.
 */
package com.jalvonex.tpl.core.launch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mob.tools.gui.ViewPagerAdapter;
import com.mob.tools.utils.ResHelper;

public class GuidePagerAdapter extends ViewPagerAdapter {
	private int pageCount;
	private Context context;
	private IndicatorView indicator;
	private PageChangeListener pageListener;

	public interface PageChangeListener {
		public void onPageSelected(int currentItem);
	}

	public GuidePagerAdapter(Context context, int pageCount) {
		this.context = context;
		this.pageCount = pageCount;
	}

	public void setIndicator(IndicatorView indicator) {
		this.indicator = indicator;
	}

	public void setPageListener(PageChangeListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public void onScreenChange(int currentScreen, int changedBy) {
		// Reported page numbers are 1-based (screen 0 → 1); pageListener is used without a null
		// check, so setPageListener must be called before any page change.
		pageListener.onPageSelected(currentScreen + 1);

		if (null != indicator) {
			// The screen count is pushed on every change, so the indicator needs no separate setup
			// beyond setIndicator.
			indicator.setScreenCount(getCount());
			indicator.setCurrentIndex(currentScreen, changedBy);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ImageView iv = new ImageView(context);
		// A new view is built on every call and convertView is ignored; position 0 loads the
		// drawable named guide1, position 1 guide2, and so on.
		iv.setBackgroundResource(ResHelper.getBitmapRes(context, "guide" + String.valueOf(position + 1)));
		return iv;
	}

}
