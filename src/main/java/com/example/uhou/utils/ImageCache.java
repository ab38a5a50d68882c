package com.example.uhou.utils;

import android.graphics.Bitmap;

import com.example.uhou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader options for ad pictures and for avatars.
 */
public class ImageCache {

	public static DisplayImageOptions adDefaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/**
	 * Avatars fall back to the default head picture.
	 */
	public static DisplayImageOptions headDefaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_xiao2)
			.showImageForEmptyUri(R.drawable.icon_xiao2)
			.showImageOnFail(R.drawable.icon_xiao2)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
}
