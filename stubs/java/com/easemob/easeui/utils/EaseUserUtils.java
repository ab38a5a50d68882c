// Stand-in for EaseUI's EaseUserUtils, with the project's additions: users, group members and
// groups as the project's local database (DemoDBManager) knows them, and their avatars.
package com.easemob.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.model.GroupDetail;
import com.easemob.easeui.model.UserDetail;
import com.example.uhou.R;
import com.example.uhou.db.DemoDBManager;

public class EaseUserUtils {

	/** The user as a member of the group, else as a friend, or null. */
	public static UserDetail getUserDetail(String hxUid, String hxGroupId) {
		UserDetail user = DemoDBManager.getInstance().getUserByGroup(hxUid, hxGroupId);
		return user != null ? user : DemoDBManager.getInstance().getUserById(hxUid);
	}

	/** Never null: the user's nick and avatar when known, else just the id. */
	public static EaseUser getUserInfo(String hxUid) {
		EaseUser user = new EaseUser(hxUid);
		UserDetail detail = DemoDBManager.getInstance().getUserById(hxUid);
		if (detail != null) {
			user.setNick(detail.nick_name);
			user.setAvatar(detail.photo_url);
		}
		return user;
	}

	public static GroupDetail getGroup(String hxGroupId) {
		return DemoDBManager.getInstance().getGroupById(hxGroupId);
	}

	public static void setUserNick(String hxUid, TextView textView) {
		textView.setText(getUserInfo(hxUid).getNick());
	}

	public static void setUserAvatar(Context context, String hxUid, ImageView imageView) {
		showAvatar(context, getUserInfo(hxUid).getAvatar(), imageView);
	}

	/** The avatar of a group member. */
	public static void setGroupAvatar(Context context, String hxUid, String hxGroupId, ImageView imageView) {
		UserDetail user = getUserDetail(hxUid, hxGroupId);
		showAvatar(context, user == null ? null : user.photo_url, imageView);
	}

	private static void showAvatar(Context context, String url, ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.ease_default_avatar);
		} else {
			Glide.with(context).load(url).placeholder(R.drawable.ease_default_avatar).into(imageView);
		}
	}
}
