package com.example.uhou.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Caches server answers as files in the app's cache folder, keyed by their URL, and bitmaps in
 * memory.
 */
public class CacheUtils {

	private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static File cacheFile(String url, Context context) {
		return new File(context.getCacheDir(), String.valueOf(String.valueOf(url).hashCode()));
	}

	public static void setCache(String url, String json, Context context) {
		try {
			FileOutputStream out = new FileOutputStream(cacheFile(url, context));
			try {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null when nothing is cached for the URL.
	 */
	public static String getCache(String url, Context context) {
		File file = cacheFile(url, context);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					read += in.read(data, read, data.length - read);
				}
				return new String(data, StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getBitmapFromLruCache(String key) {
		return bitmapCache.get(key);
	}
}
