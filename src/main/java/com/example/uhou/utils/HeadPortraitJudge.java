/*
 * Shows a user's avatar in a view through xUtils BitmapUtils, and uses the default icon when the
 * URL is empty or holds the not-uploaded marker text.
 */
package com.example.uhou.utils;

import android.view.View;
import android.widget.ImageView;

import com.example.uhou.R;
import com.lidroid.xutils.BitmapUtils;

public class HeadPortraitJudge {

	public static void headJudge(String picUrl, View mView, BitmapUtils mbitBitmapUtils) {

		if (picUrl.equals("未上传")|| StringUtils.isEmpty(picUrl)) {

			mbitBitmapUtils.configDefaultLoadingImage(R.drawable.icon_xiao2);
			// A reused view would otherwise keep the previous picture.
			if (mView instanceof ImageView) {
				((ImageView) mView).setImageResource(R.drawable.icon_xiao2);
			}
		} else {

			mbitBitmapUtils.display(mView, picUrl);

		}
	}


}
