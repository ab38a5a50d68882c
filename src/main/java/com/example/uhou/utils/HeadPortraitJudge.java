package com.example.uhou.utils;

import android.view.View;

import com.example.uhou.R;
import com.lidroid.xutils.BitmapUtils;

public class HeadPortraitJudge {

	public static void headJudge(String picUrl, View mView, BitmapUtils mbitBitmapUtils) {

		// picUrl must not be null, since equals runs before the empty check.
		if (picUrl.equals("未上传")|| StringUtils.isEmpty(picUrl)) {

			mbitBitmapUtils.configDefaultLoadingImage(R.drawable.icon_xiao2);
		} else {

			mbitBitmapUtils.display(mView, picUrl);

		}
	}


}
