/*
 * Chat row that shows a text message as one centred line. The sender's nickname comes first when
 * the message has a readable int attribute "tap" of 0 or more.
 */
package com.example.uhou.chatrow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.exceptions.EaseMobException;
import com.example.uhou.R;

/**
 * 小提示消息：居中的一行小字，呼唤红包的消息前面带上发送人的昵称
 */
@SuppressLint("ViewConstructor")
public class CustomerSmallCommonChatRow extends EaseChatRow {

	private TextView content;

	public CustomerSmallCommonChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(R.layout.row_small_common, this);
	}

	@Override
	protected void onFindViewById() {
		content = (TextView) findViewById(R.id.tv_small_common);
	}

	@Override
	protected void onUpdateView() {
		// Updating one row re-renders the whole list through the adapter, not just this row.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSetUpView() {
		String text = ((TextMessageBody) message.getBody()).getMessage();
		if (hasTap()) {
			text = EaseUserUtils.getUserInfo(message.getFrom()).getNick() + " " + text;
		}
		content.setText(text);
	}

	private boolean hasTap() {
		try {
			// getIntAttribute throws EaseMobException when it cannot return the attribute; that
			// counts as false, so such messages show only their text.
			return message.getIntAttribute("tap") >= 0;
		} catch (EaseMobException e) {
			return false;
		}
	}

	@Override
	protected void onBubbleClick() {
	}
}
