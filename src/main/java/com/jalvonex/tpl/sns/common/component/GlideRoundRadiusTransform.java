/*
 * Redraws the whole image, uncropped and at its own size, as a rounded rectangle, optionally
 * framed by a white stroke.
 */
package com.jalvonex.tpl.sns.common.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.mob.tools.utils.ResHelper;

/**
 * 圆角图片：白色边框宽 borderWidth（px），圆角半径 radius（dp）
 */
public class GlideRoundRadiusTransform extends BitmapTransformation {
	private final int borderWidth;
	private final int radius;

	public GlideRoundRadiusTransform(Context context, int borderWidth, int radius) {
		super(context);
		this.borderWidth = borderWidth;
		this.radius = ResHelper.dipToPx(context, radius);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The CLAMP shader paints the source pixels wherever the round rectangle is filled,
		// leaving the cut corners transparent in the ARGB bitmap.
		paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		RectF rect = new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (borderWidth > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(borderWidth);
			border.setColor(Color.WHITE);
			// Insetting by half the stroke keeps the frame inside the bitmap: a 200 by 100 image
			// with a 6 px border strokes the rectangle from 3,3 to 197,97.
			rect.inset(borderWidth / 2f, borderWidth / 2f);
			canvas.drawRoundRect(rect, radius, radius, border);
		}
		return result;
	}

	@Override
	public String getId() {
		// The id holds the border width and the radius in pixels, so each combination is cached
		// apart.
		return getClass().getName() + borderWidth + "_" + radius;
	}
}
