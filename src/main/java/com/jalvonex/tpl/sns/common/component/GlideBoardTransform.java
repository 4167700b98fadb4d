/*
 * Crops the image to a circle with no white ring through the parent transform, then strokes a ring
 * of the given colour over its rim.
 */
package com.jalvonex.tpl.sns.common.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.mob.tools.utils.ResHelper;

/**
 * 带彩色边框的圆形图片，边框宽 borderWidth（dp）
 */
public class GlideBoardTransform extends GlideRoundTransform {
	private final int borderWidth;
	private final int borderColor;

	public GlideBoardTransform(Context context, int borderWidth, int borderColor) {
		super(context, 0);
		this.borderWidth = ResHelper.dipToPx(context, borderWidth);
		this.borderColor = borderColor;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap result = super.transform(pool, toTransform, outWidth, outHeight);
		float r = result.getWidth() / 2f;
		Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(borderWidth);
		border.setColor(borderColor);
		// The ring's centre line is half a stroke inside the edge, so a 4 px stroke on a 100 px
		// circle spans radius 46 to 50 and stays inside the bitmap.
		new Canvas(result).drawCircle(r, r, r - borderWidth / 2f, border);
		return result;
	}

	@Override
	public String getId() {
		// Width and colour are in the id, so Glide caches each variant apart.
		return getClass().getName() + borderWidth + "_" + borderColor;
	}
}
