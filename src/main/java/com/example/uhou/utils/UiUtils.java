package com.example.uhou.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.example.uhou.BaseApplication;

/**
 * Access to the application context, resources and the main thread, all through BaseApplication.
 */
public class UiUtils {

	public static Context getContext() {
		return BaseApplication.getContext();
	}

	public static View inflateView(int layoutRes) {
		return View.inflate(getContext(), layoutRes, null);
	}

	public static int dip2px(int dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	public static String getString(int resId) {
		return getContext().getString(resId);
	}

	/**
	 * Runs at once on the main thread, otherwise posts to it.
	 */
	public static void runOnUiThread(Runnable runnable) {
		if (android.os.Process.myTid() == BaseApplication.getMainThreadId()) {
			runnable.run();
		} else {
			BaseApplication.getHandler().post(runnable);
		}
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
