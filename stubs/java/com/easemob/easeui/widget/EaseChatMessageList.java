// Stand-in for EaseUI's EaseChatMessageList: the list of a conversation's messages, text rows
// by default and the rows of a custom row provider for the messages it claims.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.example.uhou.R;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends ListView {

	public interface MessageListItemClickListener {
		/** True when the click was handled; otherwise the row handles it. */
		boolean onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		void onUserAvatarClick(String username);

		void onUserAvatarLongClick(String username);
	}

	private EMConversation conversation;
	private EaseCustomChatRowProvider provider;
	private MessageListItemClickListener listener;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private final MessageAdapter adapter = new MessageAdapter();

	public EaseChatMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
	}

	public void init(EMConversation conversation, EaseCustomChatRowProvider provider, MessageListItemClickListener listener) {
		this.conversation = conversation;
		this.provider = provider;
		this.listener = listener;
		messages = conversation.getAllMessages();
		setAdapter(adapter);
		setSelection(messages.size() - 1);
	}

	/** Reloads the conversation's messages. */
	public void refresh() {
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
	}

	private class MessageAdapter extends BaseAdapter {
		public int getCount() {
			return messages.size();
		}

		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			return 2 + (provider == null ? 0 : provider.getCustomChatRowTypeCount());
		}

		public int getItemViewType(int position) {
			EMMessage message = getItem(position);
			int custom = provider == null ? 0 : provider.getCustomChatRowType(message);
			return custom > 0 ? 1 + custom : message.direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			EaseChatRow row = (EaseChatRow) convertView;
			if (row == null && getItemViewType(position) > 1) {
				row = provider.getCustomChatRow(message, position, this);
			}
			if (row == null) {
				row = new TextRow(getContext(), message, position, this);
			}
			row.setUpView(message, position, listener);
			return row;
		}
	}

	/** A text message: sent ones on the right, received ones on the left. */
	private static class TextRow extends EaseChatRow {
		private TextView contentView;

		TextRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
			super(context, message, position, adapter);
		}

		protected void onInflatView() {
			inflater.inflate(message.direct == EMMessage.Direct.SEND ? R.layout.ease_row_sent_message
					: R.layout.ease_row_received_message, this);
		}

		protected void onFindViewById() {
			contentView = (TextView) findViewById(R.id.tv_chatcontent);
		}

		protected void onUpdateView() {
			adapter.notifyDataSetChanged();
		}

		protected void onSetUpView() {
			contentView.setText(EaseSmileUtils.getAtSpaceText(context, ((TextMessageBody) message.getBody()).getMessage()));
		}

		protected void onBubbleClick() {
		}
	}
}
