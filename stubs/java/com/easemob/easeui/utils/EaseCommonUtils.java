// Stand-in for EaseUI's EaseCommonUtils, as far as the project uses it: revoking a sent message.
// The sender's copy goes at once; a command message tells the addressees' clients to drop theirs.
package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

public class EaseCommonUtils {
	public static final String ACTION_REVOKE = "REVOKE_FLAG";
	public static final String ATTR_REVOKE_MSG_ID = "msgId";
	private static final long REVOKE_TIME = 5 * 60 * 1000L;

	/** Fails with "receive" for a message the user did not send, with "maxtime" after 5 minutes. */
	public static void sendRevokeMessage(Context context, final EMMessage message, final EMCallBack callBack) {
		if (message.direct != EMMessage.Direct.SEND) {
			callBack.onError(-1, "receive");
			return;
		}
		if (System.currentTimeMillis() - message.getMsgTime() > REVOKE_TIME) {
			callBack.onError(-1, "maxtime");
			return;
		}
		EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
		cmd.addBody(new CmdMessageBody(ACTION_REVOKE));
		cmd.setReceipt(message.getTo());
		cmd.setChatType(message.getChatType());
		cmd.setAttribute(ATTR_REVOKE_MSG_ID, message.getMsgId());
		EMChatManager.getInstance().sendMessage(cmd, new EMCallBack() {
			public void onSuccess() {
				EMChatManager.getInstance().getConversation(message.getTo()).removeMessage(message.getMsgId());
				callBack.onSuccess();
			}

			public void onError(int code, String error) {
				callBack.onError(code, error);
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** For a received revoke command, removes the revoked message from its conversation; false for any other message. */
	public static boolean receiveRevokeMessage(EMMessage cmd) {
		if (cmd.getType() != EMMessage.Type.CMD || !ACTION_REVOKE.equals(((CmdMessageBody) cmd.getBody()).action)) {
			return false;
		}
		try {
			String conversationId = cmd.getChatType() == EMMessage.ChatType.Chat ? cmd.getFrom() : cmd.getTo();
			EMChatManager.getInstance().getConversation(conversationId).removeMessage(cmd.getStringAttribute(ATTR_REVOKE_MSG_ID));
		} catch (EaseMobException e) {
			return false;
		}
		return true;
	}
}
