// Stand-in for the project's Glide 3 transformation for large ad images: it redraws the image no
// larger than the view needs (keeping its proportions) in the two-byte RGB_565 format, to save memory.
package com.easemob.easeui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideDecodeTransform extends BitmapTransformation {

	public GlideDecodeTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		float scale = Math.min(1f, Math.min((float) outWidth / source.getWidth(), (float) outHeight / source.getHeight()));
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
