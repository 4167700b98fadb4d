/*
 * Draws a centered row of dots, one per screen, with the selected dot in white. Both setters
 * trigger a redraw, and the view hides itself while there is at most one screen.
 */
package com.jalvonex.news.common.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * @Description: 页面指示器，绘制圆点
 */
public class IndicatorView extends View {
	private int screenCount;

	private int selectedIndex;

	public IndicatorView(Context context) {
		super(context);
	}

	/**
	 * Makes the view visible again, because onDraw hides it whenever the count is at most one.
	 */
	public void setScreenCount(int screenCount) {
		this.screenCount = screenCount;
		setVisibility(VISIBLE);
		invalidate();
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (screenCount <= 1) {
			setVisibility(GONE);
		} else {
			// Sizes scale with the view height: at 52 px, r is 6 and the gap is 14, so three dots
			// span 64 px, and in a 100 px wide view their centers fall at 24, 50 and 76.
			float h = getHeight();
			float r = h * 6 / 52;
			float rSpace = h * 14 / 52;
			float iSpace = 2 * r + rSpace;
			float width = iSpace * (screenCount - 1) + 2 * r;
			float x = (getWidth() - width) / 2;
			float y = h / 2;

			canvas.drawColor(0xffffff);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			for (int i = 0; i < screenCount; i++) {
				if (i == selectedIndex) {
					paint.setColor(0xffffffff);
				} else {
					paint.setColor(0xff5d71a0);
				}
				canvas.drawCircle(x + r + i * iSpace, y, r, paint);
			}
		}
	}
}
