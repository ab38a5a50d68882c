/*
 * Inflates the contact list header layout and handles clicks on its four rows, each opening its
 * own screen: add friend, friend requests, build circle and circle applications. The header is
 * inflated once in the constructor from the application context, then init looks up the four rows
 * in it. Each click builds a fresh intent flagged for a new task and starts it from that same
 * context.
 */
package com.example.uhou.contactfragmenttoponclick;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.uhou.R;
import com.example.uhou.activity.AddFriendActivity;
import com.example.uhou.activity.ApplyCircleActivity;
import com.example.uhou.activity.ApplyFriendActivity_01;
import com.example.uhou.activity.BuildCircleActivity;
import com.example.uhou.utils.UiUtils;

/**
 * 联系人顶部页面按钮点击事件
 *
 */
public class ContactListviewHeadClick implements View.OnClickListener{
	private View headView;
	private RelativeLayout add_friend;
	private RelativeLayout apply_friend;
	private RelativeLayout add_circle;
	private RelativeLayout apply_circle;
	/**
	 * Reused by every click, so it only ever holds the latest intent.
	 */
	private Intent intent;
	
	public ContactListviewHeadClick() {
		// Inflating with a null root means the header's root gets no layout params from a parent
		// until it is added to one.
		headView = LayoutInflater.from(UiUtils.getContext()).inflate(R.layout.fragment_contact_list_head, null);
		init();
	}

	/**
	 * Must run after headView is inflated; findViewById returns null for an id absent from the
	 * layout, and the cast passes that null through.
	 */
	private void init() {
		add_friend = (RelativeLayout) headView.findViewById(R.id.rlayout_add_friend);
		apply_friend = (RelativeLayout) headView.findViewById(R.id.rlayout_apply_friend);
		add_circle = (RelativeLayout) headView.findViewById(R.id.rlayout_add_circle);
		apply_circle = (RelativeLayout) headView.findViewById(R.id.rlayout_apply_circle);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; other ids fall through to default. The screens are started from
		// the application context, so each needs a new task.
		switch (v.getId()) {
		case R.id.rlayout_add_friend:
			// 添加好友页面
			intent = new Intent(UiUtils.getContext() , AddFriendActivity.class);
			// Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK
			// makes startActivity throw, so every branch adds it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UiUtils.getContext().startActivity(intent);
			break;
		case R.id.rlayout_apply_friend:
			// 好友申请页面
			intent = new Intent(UiUtils.getContext() , ApplyFriendActivity_01.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UiUtils.getContext().startActivity(intent);
			break;
		case R.id.rlayout_add_circle:
			// 添加群组页面
			intent = new Intent(UiUtils.getContext() , BuildCircleActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UiUtils.getContext().startActivity(intent);
			break;
		case R.id.rlayout_apply_circle:
			// 查看申请群组页面
			intent = new Intent(UiUtils.getContext() , ApplyCircleActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UiUtils.getContext().startActivity(intent);
			break;
		default:
			break;
		}
	}

}
