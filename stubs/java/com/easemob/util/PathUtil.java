// Stand-in for the chat SDK's PathUtil: the chat's folders under the app's files dir.
package com.easemob.util;

import android.app.ActivityThread;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		File dir = new File(ActivityThread.currentApplication().getFilesDir(), "image");
		dir.mkdirs();
		return dir;
	}
}
