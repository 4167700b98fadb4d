/*
 * Draws a centred row of page dots, one per screen, with the current screen's dot white and the
 * others a muted blue; it hides itself when there is at most one screen.
 */
package com.jalvonex.tpl.core.launch.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class IndicatorView extends View {
	private int screenCount;
	private int currentIndex;

	public IndicatorView(Context context) {
		super(context);
	}

	public void setScreenCount(int screenCount) {
		this.screenCount = screenCount;
	}

	/**
	 * offset is ignored; a redraw is requested only when the index actually changes, and
	 * postInvalidate lets this be called from any thread.
	 */
	public void setCurrentIndex(int index, int offset) {
		if (index == currentIndex) {
			return;
		}

		currentIndex = index;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (screenCount <= 1) {
			setVisibility(View.GONE);
		} else {
			// Sizes scale with view height: at 52px tall, circleRadius is 6 and spacing 14, so
			// each dot spans 2*circleRadius; for 3 screens the row is 2*14 + 2*6*3 = 64px wide,
			// centred by indicatorOffset.
			float circleRadius = getHeight() * 6.0f / 52;
			float circleSpacing = getHeight() * 14.0f / 52;
			float indicatorWidth = (screenCount - 1) * circleSpacing
					+ 2 * circleRadius * screenCount;
			float indicatorOffset = (getWidth() - indicatorWidth) / 2;
			float centerY = getHeight() / 2.0f;

			canvas.drawColor(0x00ffffff);
			Paint p = new Paint();
			p.setAntiAlias(true);
			for (int i = 0; i < screenCount; i++) {
				if (i == currentIndex) {
					p.setColor(0xffffffff);
				} else {
					p.setColor(0xff5d71a0);
				}
				canvas.drawCircle(i * (2 * circleRadius + circleSpacing) + indicatorOffset + circleRadius, centerY,
						circleRadius, p);
			}
		}
	}
}
