package com.example.uhou;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.domain.EaseUser;
import com.example.uhou.bean.RobotUser;
import com.example.uhou.db.DbOpenHelper;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.utils.PrefUtils;

import java.util.Map;

/**
 * The app's link to the chat service: who is logged in, and the chat events it handles.
 */
public class DemoHelper {

	private static DemoHelper instance = null;

	private Context appContext;
	private boolean listening;

	public synchronized static DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		appContext = context;
		if (!listening) {
			listening = true;
			EMChatManager.getInstance().registerEventListener(new EMEventListener() {
				@Override
				public void onEvent(EMNotifierEvent event) {
					if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
						onCmdMessage((EMMessage) event.getData());
					}
				}
			});
		}
	}

	/**
	 * Command messages go on to the screens as local broadcasts named by their action.
	 */
	private void onCmdMessage(EMMessage message) {
		String action = ((CmdMessageBody) message.getBody()).action;
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(action));
	}

	/**
	 * The chat id of the user whose data the local database holds.
	 */
	public String getCurrentUsernName() {
		return PrefUtils.getString(appContext, "hx_uid", "");
	}

	public Map<String, EaseUser> getContactList() {
		return DemoDBManager.getInstance().getContactList();
	}

	public void saveContact(EaseUser user) {
		DemoDBManager.getInstance().saveContact(user);
	}

	public Map<String, RobotUser> getRobotList() {
		return DemoDBManager.getInstance().getRobotList();
	}

	/**
	 * Logs out of the chat service, then closes the user's database so that the next user gets
	 * theirs. There is no push service, so there is no device token to unbind.
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				DbOpenHelper.getInstance(appContext).closeDB();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}
}
