/*
 * Produces a blurred, shrunken copy of an image for Glide. transform scales the source down, then
 * runs a horizontal and a vertical box blur three times over its packed ARGB pixels. The pixels
 * are written into a bitmap taken from Glide's pool when one is free. getId returns the class
 * name, so Glide gives every instance one cache key.
 */
package com.easemob.easeui.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 3 的模糊变换：把图片缩小八倍后做三次方框模糊（由控件再放大）
 */
public class GlideBlurTransform extends BitmapTransformation {
	/**
	 * With SCALE 8, a 400x240 source becomes 50x30; RADIUS 2 averages up to five neighbours, from
	 * i-2 to i+2.
	 */
	private static final int SCALE = 8, RADIUS = 2;

	public GlideBlurTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		// Math.max keeps each side at least 1, so a source narrower than 8 pixels still yields a
		// one-pixel column rather than an empty bitmap.
		int w = Math.max(1, source.getWidth() / SCALE), h = Math.max(1, source.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			// Step 1 with lineStep w walks along rows, and step w with lineStep 1 walks down
			// columns; each call reads the previous call's output array.
			pixels = blur(pixels, w, h, 1, w);
			pixels = blur(pixels, w, h, w, 1);
		}
		Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/** A box blur along one axis: step is the distance of neighbours, lines x count the pixels to treat. */
	private static int[] blur(int[] in, int w, int h, int step, int lineStep) {
		int[] out = new int[in.length];
		int length = step == 1 ? w : h, lines = step == 1 ? h : w;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// At the edges fewer neighbours exist, so n counts only those read: for i = 0 the
				// loop averages pixels 0 to 2 with n = 3.
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
					int p = in[line * lineStep + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				// Each channel, alpha included, is averaged separately and truncated by integer
				// division before being packed back into one int.
				out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return out;
	}

	@Override
	public String getId() {
		return getClass().getName();
	}
}
