package com.example.uhou;

import android.content.Context;

import com.example.uhou.utils.PrefUtils;

/**
 * The app's link to the chat service: who is logged in, and the chat events it handles.
 */
public class DemoHelper {

	private static DemoHelper instance = null;

	private Context appContext;

	public synchronized static DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		appContext = context;
	}

	/**
	 * The chat id of the user whose data the local database holds.
	 */
	public String getCurrentUsernName() {
		return PrefUtils.getString(appContext, "hx_uid", "");
	}
}
