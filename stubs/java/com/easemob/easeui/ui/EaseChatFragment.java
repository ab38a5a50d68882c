// Stand-in for EaseUI's EaseChatFragment, with the project's additions (the call button and its
// progress, @ members, the ad hook): a chat with one user or group, given by the arguments
// EaseConstant.EXTRA_CHAT_TYPE (single by default) and EXTRA_USER_ID. It shows the conversation's
// messages, refreshed while resumed as new ones arrive, and sends the text typed in the box.
package com.easemob.easeui.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.example.uhou.R;

import java.io.File;

public abstract class EaseChatFragment extends Fragment implements EMEventListener {

	public interface EaseChatFragmentListener {
		/** Last chance to set attributes on a message about to be sent. */
		void onSetMessageAttributes(EMMessage message);

		void onEnterToChatDetails();

		void onAvatarClick(String username);

		void onAvatarLongClick(String username);

		/** True when handled; otherwise the row handles the click. */
		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}

	protected int chatType;
	protected String toChatUsername;
	protected EMConversation conversation;
	protected EaseTitleBar titleBar;
	protected EaseChatMessageList messageList;
	protected EaseChatInputMenu inputMenu;
	protected EditText et_sendmessage;
	protected View btnCallUHou;
	protected ClipboardManager clipboard;
	protected EMMessage contextMenuMessage;
	protected MyItemClickListener extendMenuItemClickListener = new MyItemClickListener();
	private ProgressBar callProgress;
	private EaseChatFragmentListener chatFragmentListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ease_fragment_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		chatType = getArguments().getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
		toChatUsername = getArguments().getString(EaseConstant.EXTRA_USER_ID);
		View view = getView();
		titleBar = (EaseTitleBar) view.findViewById(R.id.title_bar);
		messageList = (EaseChatMessageList) view.findViewById(R.id.message_list);
		inputMenu = (EaseChatInputMenu) view.findViewById(R.id.input_menu);
		et_sendmessage = inputMenu.getEditText();
		btnCallUHou = view.findViewById(R.id.btn_call_uhou);
		callProgress = (ProgressBar) view.findViewById(R.id.call_progress);
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		setUpView();
	}

	protected void setUpView() {
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.markAllMessagesAsRead();
		if (chatType == EaseConstant.CHATTYPE_SINGLE) {
			titleBar.setTitle(EaseUserUtils.getUserInfo(toChatUsername).getNick());
		} else {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			titleBar.setTitle(group != null ? group.getGroupName() : toChatUsername);
			titleBar.setRightText(getString(R.string.ease_chat_details));
			titleBar.setRightLayoutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (chatFragmentListener != null) {
						chatFragmentListener.onEnterToChatDetails();
					}
				}
			});
			getView().findViewById(R.id.call_layout).setVisibility(View.VISIBLE);
		}
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		messageList.init(conversation, chatFragmentListener == null ? null : chatFragmentListener.onSetCustomChatRowProvider(),
				new EaseChatMessageList.MessageListItemClickListener() {
					public boolean onBubbleClick(EMMessage message) {
						return chatFragmentListener != null && chatFragmentListener.onMessageBubbleClick(message);
					}

					public void onBubbleLongClick(EMMessage message) {
						contextMenuMessage = message;
						if (chatFragmentListener != null) {
							chatFragmentListener.onMessageBubbleLongClick(message);
						}
					}

					public void onUserAvatarClick(String username) {
						if (chatFragmentListener != null) {
							chatFragmentListener.onAvatarClick(username);
						}
					}

					public void onUserAvatarLongClick(String username) {
						if (chatFragmentListener != null) {
							chatFragmentListener.onAvatarLongClick(username);
						}
					}
				});
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
			public void onSendMessage(String content) {
				sendTextMessage(content);
			}
		});
		registerExtendMenuItem();
	}

	/** Registers the items of the extend menu; the chat SDK here has text messages only, so there are none by default. */
	protected void registerExtendMenuItem() {
	}

	public void setChatFragmentListener(EaseChatFragmentListener chatFragmentListener) {
		this.chatFragmentListener = chatFragmentListener;
	}

	/** Called with a text before it is sent, to pick out the members it mentions. */
	public void matchAtMembers(String messageTxt) {
	}

	/** A hook for owners that mark a new ad; this fragment never has one to show. */
	public void showNewAd() {
	}

	/** Shows how far the group's call has come, from 0 to 1. */
	public void showRipple(double rate) {
		callProgress.setProgress((int) Math.round(Math.min(1, rate) * callProgress.getMax()));
	}

	protected void sendTextMessage(String content) {
		matchAtMembers(content);
		sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
	}

	/** The chat SDK here has no video messages: this sends a text naming the video. */
	protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
		sendMessage(EMMessage.createTxtSendMessage(getString(R.string.ease_video) + new File(videoPath).getName(), toChatUsername));
	}

	/** The chat SDK here has no file messages: this sends a text naming the file. */
	protected void sendFileByUri(Uri uri) {
		sendMessage(EMMessage.createTxtSendMessage(getString(R.string.ease_file) + uri.getLastPathSegment(), toChatUsername));
	}

	protected void sendMessage(EMMessage message) {
		if (chatFragmentListener != null) {
			chatFragmentListener.onSetMessageAttributes(message);
		}
		if (chatType == EaseConstant.CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
				Toast.makeText(getActivity(), getString(R.string.ease_send_fail) + error, Toast.LENGTH_SHORT).show();
			}

			public void onProgress(int progress, String status) {
			}
		});
		messageList.refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(this);
		conversation.markAllMessagesAsRead();
		messageList.refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = event.getData();
		if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
			if (EaseCommonUtils.receiveRevokeMessage(message)) {
				messageList.refresh();
			}
			return;
		}
		String id = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
		if (toChatUsername.equals(id)) {
			conversation.markAllMessagesAsRead();
			messageList.refresh();
		}
	}

	/** Passes the extend menu's item clicks to the listener. */
	protected class MyItemClickListener implements EaseChatInputMenu.ExtendMenuItemClickListener {
		public void onClick(int itemId, View view) {
			if (chatFragmentListener != null) {
				chatFragmentListener.onExtendMenuItemClick(itemId, view);
			}
		}
	}
}
