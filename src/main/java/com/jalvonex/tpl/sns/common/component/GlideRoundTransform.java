/*
 * Cuts the largest centred square out of the image and paints it into a circle of that size, with
 * an optional white ring on the rim; GlideBoardTransform draws its coloured ring on this result.
 */
package com.jalvonex.tpl.sns.common.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形图片，外圈可带白色边框（宽度 px，0 为无边框）
 */
public class GlideRoundTransform extends BitmapTransformation {
	private final int borderWidth;

	public GlideRoundTransform(Context context, int borderWidth) {
		super(context);
		this.borderWidth = borderWidth;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		// For a 300 by 200 image the square is 200 px wide, starting at x = 50, y = 0.
		Bitmap square = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - size) / 2,
				(toTransform.getHeight() - size) / 2, size, size);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		if (borderWidth > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(borderWidth);
			border.setColor(Color.WHITE);
			// The radius less half the stroke keeps the whole ring within the square.
			canvas.drawCircle(r, r, r - borderWidth / 2f, border);
		}
		return result;
	}

	@Override
	public String getId() {
		// Only the border width is in the id; subclasses add their own values.
		return getClass().getName() + borderWidth;
	}
}
