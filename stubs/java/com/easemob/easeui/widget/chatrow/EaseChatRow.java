// Stand-in for EaseUI's EaseChatRow: one message in the chat list. A subclass inflates its layout
// into the row; the row then binds the optional views with the ids timestamp, iv_userhead, tv_userid
// and bubble (the whole row when there is no bubble) and passes their clicks to the list's listener.
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseChatMessageList.MessageListItemClickListener;
import com.example.uhou.R;

public abstract class EaseChatRow extends LinearLayout {
	private static final long TIME_GAP = 5 * 60 * 1000L;
	protected Context context;
	protected LayoutInflater inflater;
	protected BaseAdapter adapter;
	protected EMMessage message;
	protected int position;
	protected TextView timeStampView;
	protected ImageView userAvatarView;
	protected TextView usernickView;
	protected View bubbleLayout;
	protected MessageListItemClickListener itemClickListener;

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.context = context;
		this.message = message;
		this.position = position;
		this.adapter = adapter;
		setOrientation(VERTICAL);
		inflater = LayoutInflater.from(context);
		onInflatView();
		timeStampView = (TextView) findViewById(R.id.timestamp);
		userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
		usernickView = (TextView) findViewById(R.id.tv_userid);
		bubbleLayout = findViewById(R.id.bubble);
		if (bubbleLayout == null) {
			bubbleLayout = this;
		}
		onFindViewById();
	}

	/** Binds the row to a message (rows are reused) and sets it up. */
	public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener) {
		this.message = message;
		this.position = position;
		this.itemClickListener = itemClickListener;
		final String from = message.getFrom();
		if (timeStampView != null) {
			EMMessage previous = position == 0 ? null : (EMMessage) adapter.getItem(position - 1);
			boolean show = previous == null || message.getMsgTime() - previous.getMsgTime() > TIME_GAP;
			timeStampView.setText(DateFormat.format("MM-dd HH:mm", message.getMsgTime()));
			timeStampView.setVisibility(show ? VISIBLE : GONE);
		}
		if (userAvatarView != null) {
			EaseUserUtils.setUserAvatar(context, from, userAvatarView);
			userAvatarView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EaseChatRow.this.itemClickListener.onUserAvatarClick(from);
				}
			});
			userAvatarView.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) {
					EaseChatRow.this.itemClickListener.onUserAvatarLongClick(from);
					return true;
				}
			});
		}
		if (usernickView != null) {
			boolean group = message.getChatType() != EMMessage.ChatType.Chat && message.direct == EMMessage.Direct.RECEIVE;
			usernickView.setText(group ? EaseUserUtils.getUserInfo(from).getNick() : "");
			usernickView.setVisibility(group ? VISIBLE : GONE);
		}
		bubbleLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!EaseChatRow.this.itemClickListener.onBubbleClick(EaseChatRow.this.message)) {
					onBubbleClick();
				}
			}
		});
		bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				EaseChatRow.this.itemClickListener.onBubbleLongClick(EaseChatRow.this.message);
				return true;
			}
		});
		onSetUpView();
	}

	/** Inflates the row's layout into this row. */
	protected abstract void onInflatView();

	protected abstract void onFindViewById();

	/** The message's state changed. */
	protected abstract void onUpdateView();

	/** Shows the message in the row's views. */
	protected abstract void onSetUpView();

	/** The bubble was clicked and the chat's listener left it to the row. */
	protected abstract void onBubbleClick();
}
