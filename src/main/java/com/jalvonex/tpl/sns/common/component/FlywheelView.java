/*
 * A vertical picker: items are laid out around the selected one, a drag shifts them by offset, and
 * a release snaps offset to whole items, updates selected and resets offset to 0.
 */
package com.jalvonex.tpl.sns.common.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器：竖向排列的文字项，拖动后停在最近的一项并通知 OnSelectedListener
 */
public class FlywheelView extends View {
	private ArrayList<String> items = new ArrayList<String>();
	private int selected;
	private int itemHeight = 1;
	private float offset;
	private float lastY;
	private OnSelectedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlywheelView(Context context) {
		super(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
		// Text is 45% of the row height, so a 60 px row gets 27 px text.
		paint.setTextSize(itemHeight * 0.45f);
		invalidate();
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}

	public void setData(ArrayList<String> items, int selectedIndex) {
		this.items = items;
		// An empty list gives min(index, -1) = -1, which max lifts to 0.
		selected = Math.max(0, Math.min(selectedIndex, items.size() - 1));
		offset = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		for (int i = 0; i < items.size(); i++) {
			// With height 300, itemHeight 60, selected 2 and no drag, item 3 sits at 150 + 60 =
			// 210.
			float y = centerY + (i - selected) * itemHeight - offset;
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			paint.setColor(i == selected ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
			// Subtracting half of ascent plus descent centres the glyphs on y instead of using y
			// as the baseline.
			canvas.drawText(items.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				offset += lastY - event.getY();
				lastY = event.getY();
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Offset 95 with itemHeight 60 rounds to 2 items past selected, clamped to the
				// list; the listener hears every release, even one that keeps the same item.
				int target = Math.max(0, Math.min(items.size() - 1, selected + Math.round(offset / itemHeight)));
				offset = 0;
				selected = target;
				invalidate();
				if (listener != null && !items.isEmpty()) {
					listener.onSelected(this, target);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnSelectedListener {
		void onSelected(FlywheelView wheel, int position);
	}
}
