/*
 * Hosts four tab pages, all added hidden at creation and then shown one at a time by the bottom
 * radio group, so each page keeps its state while hidden. It listens for local friend broadcasts
 * to update the contact page and starts loading friends and circles through DemoHelper. When no
 * chat user is active, it logs into the chat service with the saved credentials. The home tab's
 * red point is shown on resume when new ads are counted, and hidden when HomeFragment reports a
 * refresh.
 */
package com.example.uhou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioGroup;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.example.uhou.Constant;
import com.example.uhou.DemoHelper;
import com.example.uhou.R;
import com.example.uhou.fragment.ContactListFragment_01;
import com.example.uhou.fragment.HomeFragment;
import com.example.uhou.fragment.MineFragment;
import com.example.uhou.utils.PrefUtils;

/**
 * 主界面：底部标签切换首页、消息、联系人、我的页面
 */
public class MainActivity extends BaseActivity implements HomeFragment.OnFlushRedPointListener {

	/**
	 * Kept as fields because the receiver, the login callback and onActivityResult refresh them
	 * later.
	 */
	private EaseConversationListFragment conversationListFragment;
	private ContactListFragment_01 contactListFragment;
	/**
	 * The order must match the radio buttons in rg_tabs, since the tab index is the button's child
	 * index.
	 */
	private Fragment[] fragments;
	private Fragment current;

	/**
	 * A friend application shows a bubble; any other registered action, an added or deleted
	 * friend, reloads the contact list.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.ACTION_CONTACT_CHANGE_FRIEND_APPLY.equals(intent.getAction())) {
				contactListFragment.showFriendApplyBubble();
			} else {
				contactListFragment.refresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		conversationListFragment = new EaseConversationListFragment();
		conversationListFragment.setConversationListItemClickListener(
				new EaseConversationListFragment.EaseConversationListItemClickListener() {
					@Override
					public void onListItemClicked(EMConversation conversation) {
						// Opens the chat with the conversation's name and picks group or single
						// type from the conversation.
						startActivity(new Intent(MainActivity.this, ChatActivity.class)
								.putExtra(EaseConstant.EXTRA_USER_ID, conversation.getUserName())
								.putExtra(EaseConstant.EXTRA_CHAT_TYPE, conversation.isGroup()
										? EaseConstant.CHATTYPE_GROUP : EaseConstant.CHATTYPE_SINGLE));
					}
				});
		contactListFragment = new ContactListFragment_01();
		fragments = new Fragment[] { new HomeFragment(), conversationListFragment, contactListFragment,
				new MineFragment() };
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			// Every page is added and hidden in one transaction, so none shows before the first
			// tab is chosen.
			transaction.add(R.id.fl_main, fragment).hide(fragment);
		}
		transaction.commit();
		RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// indexOfChild works only while the radio buttons are direct children of the
				// group, in the same order as fragments.
				showTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// Checking the home button fires the listener, which shows fragments[0]; current is still
		// null, so nothing is hidden.
		tabs.check(R.id.rb_home);

		IntentFilter filter = new IntentFilter(Constant.ACTION_CONTACT_CHANGE_FRIEND_APPLY);
		filter.addAction(Constant.ACTION_CONTACT_CHANGE_FRIEND_ADDED);
		filter.addAction(Constant.ACTION_CONTACT_CHANGE_FRIEND_DELETE);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		// The receiver is registered first because saving friends broadcasts
		// ACTION_CONTACT_CHANGE_FRIEND_ADDED, and a broadcast sent before registration would be
		// missed.
		DemoHelper.getInstance().loadUserData();

		// 普通登录不登录聊天服务器，这里用保存的环信账号登录
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			EMChatManager.getInstance().login(PrefUtils.getString(this, "hx_uid", ""),
					PrefUtils.getString(this, "hx_password", ""), new EMCallBack() {
						@Override
						public void onSuccess() {
							// The refresh touches views, so it is posted to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									conversationListFragment.refresh();
								}
							});
						}

						// A failed login is ignored, and the conversation list is simply not
						// refreshed.
						@Override
						public void onError(int code, String message) {
						}

						@Override
						public void onProgress(int progress, String status) {
						}
					});
		}
	}

	/**
	 * 首页刷新了广告，清除首页标签上的小红点
	 */
	@Override
	public void OnFlushRedPoint() {
		findViewById(R.id.home_red_point).setVisibility(android.view.View.GONE);
	}

	/**
	 * 回到主界面时，有新广告（newad > 0）就在首页标签上显示小红点
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Only a positive count shows the point; this method never hides it, OnFlushRedPoint does.
		if (PrefUtils.getInt(this, "newad", 0) > 0) {
			findViewById(R.id.home_red_point).setVisibility(android.view.View.VISIBLE);
		}
	}

	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// current is null only before the first tab is shown.
		if (current != null) {
			transaction.hide(current);
		}
		current = fragments[index];
		transaction.show(current).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any activity returning this result code refreshes
		// both lists.
		if (resultCode == ContactListFragment_01.RESULT_CODE_CREATE_GROUP_SUCCESS) {
			contactListFragment.refresh();
			conversationListFragment.refresh();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the superclass call, so no broadcast reaches a destroyed screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
}
