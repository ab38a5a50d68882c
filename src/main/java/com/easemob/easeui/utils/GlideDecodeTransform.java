/*
 * Picks one scale factor for both sides and draws the whole source into a rectangle of that size
 * with bitmap filtering. The target is a pooled or new RGB_565 bitmap, which keeps no
 * transparency.
 */
package com.easemob.easeui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 3 的大图（广告图）变换：按控件所需的大小等比重画为两字节的 RGB_565 格式，以节省内存
 */
public class GlideDecodeTransform extends BitmapTransformation {

	public GlideDecodeTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		// The smaller ratio wins and is capped at 1: a 1000x500 source for a 300x300 target gives
		// min(0.3, 0.6) = 0.3, so 300x150, while a 200x100 source stays 200x100.
		float scale = Math.min(1f, Math.min((float) outWidth / source.getWidth(), (float) outHeight / source.getHeight()));
		// Rounding and then Math.max keep both sides at least one pixel for very thin images.
		int w = Math.max(1, Math.round(source.getWidth() * scale)), h = Math.max(1, Math.round(source.getHeight() * scale));
		Bitmap result = pool.get(w, h, Bitmap.Config.RGB_565);
		if (result == null) {
			result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		}
		new Canvas(result).drawBitmap(source, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	@Override
	public String getId() {
		return getClass().getName();
	}
}
