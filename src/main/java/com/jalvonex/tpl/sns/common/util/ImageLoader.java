/*
 * ImageLoader offers three Glide helpers that load a URL into an ImageView. Each uses errorResId
 * as both placeholder and error image and turns off animation; they differ only in the bitmap
 * transform applied.
 */
package com.jalvonex.tpl.sns.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.jalvonex.tpl.sns.common.component.GlideBoardTransform;
import com.jalvonex.tpl.sns.common.component.GlideRoundRadiusTransform;
import com.jalvonex.tpl.sns.common.component.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.mob.tools.utils.ResHelper;

public class ImageLoader {

	/**
	 * 加载圆形图片
	 * @param context
	 * @param v
	 * @param url
	 */
	public  static void loadRoundImage(Context context,ImageView v, String url, int errorResId, int widthDip)
	{
		// The image is centre-cropped before the round transform, which gets widthDip converted to
		// pixels.
		Glide.with(context)
				.load(url)
				.error(errorResId)
				.placeholder(errorResId)
				.crossFade() //淡入效果
				.dontAnimate()//不使用动画
				.transform(new BitmapTransformation[]{new CenterCrop(context),
						new GlideRoundTransform(context, ResHelper.dipToPx(context,widthDip))}).into(v);

	}

	/**
	 * 加载圆形图片
	 * @param context
	 * @param v
	 * @param url
	 */
	public  static void loadRoundRadiusImage(Context context,ImageView v, String url, int errorResId, int widthDip,int radius)
	{
		// skipMemoryCache makes each call skip Glide's memory cache and load the image again.
		Glide.with(context)
				.load(url)
				.skipMemoryCache(true)
				.error(errorResId)
				.placeholder(errorResId)
				.dontAnimate()//不使用动画
				.transform(new BitmapTransformation[]{new GlideRoundRadiusTransform(context, ResHelper.dipToPx(context,widthDip),radius)}).into(v);

	}

	/**
	 * 加载带边框的图片
	 * @param context
	 * @param v
	 * @param url
	 */
	public  static void loadBorderImage(Context context,ImageView v, String url,int errorResId, int borderWidth,int borderColorRes)
	{
		Glide.with(context).load(url)
				.error(errorResId)
				.dontAnimate()
				.placeholder(errorResId)
				.transform(new BitmapTransformation[]{new GlideBoardTransform(context, borderWidth,context.getResources().getColor(borderColorRes))}).into(v);

	}
}
