package com.example.uhou.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部缓存目录与外部缓存目录）的大小统计与清理
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** 删除目录中的全部内容 */
	private static void deleteDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteDir(f);
			f.delete();
		}
	}

	private static long getFolderSize(File file) {
		File[] files = file == null ? null : file.listFiles();
		if (files == null) {
			return file == null ? 0 : file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/** 如 1258291 字节得到 "1.2MB"，不足 1KB 得到 "0KB" */
	private static String getFormatSize(double size) {
		String[] units = { "KB", "MB", "GB", "TB" };
		size /= 1024;
		if (size < 1) {
			return "0KB";
		}
		int i = 0;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.1f%s", size, units[i]);
	}
}
