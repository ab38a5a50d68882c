// Stand-in for EaseUI's EaseCustomChatRowProvider: lets the chat fragment's owner claim messages for rows of its own.
package com.easemob.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

public interface EaseCustomChatRowProvider {
	/** How many row types the provider uses; its types run from 1 to this count. */
	int getCustomChatRowTypeCount();

	/** The message's row type, or 0 when the provider does not claim it. */
	int getCustomChatRowType(EMMessage message);

	EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
