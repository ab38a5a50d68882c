// Stand-in for the chat SDK's chat manager: the session of the one user logged in in this process,
// talking to the in-process ChatService. Listeners hear the messages delivered to that user on
// the main thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private volatile String currentUser;
	private Handler mainHandler;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Checks the account on a background thread and calls back there, after posting the messages that waited for the user. */
	public void login(final String user, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				if (!ChatService.getInstance().checkPassword(user, password)) {
					callback.onError(ChatService.ERROR_AUTHENTICATION, "invalid user or password");
					return;
				}
				EMGroupManager.getInstance().clear();
				currentUser = user;
				for (EMMessage message : ChatService.getInstance().takeOfflineMessages(user)) {
					notifyListeners(message);
				}
				callback.onSuccess();
			}
		}).start();
	}

	public void logout() {
		currentUser = null;
		EMGroupManager.getInstance().clear();
	}

	/** Logs out and calls back on the calling thread. */
	public void logout(EMCallBack callback) {
		logout();
		callback.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Conversations live in the service's store, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/** Sends on the calling thread: the service stamps and delivers it, then the callback runs. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String user = currentUser;
		if (user == null) {
			callback.onError(ChatService.ERROR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		// The chat SDK sends asynchronously and calls back from another thread; this stub delivers
		// and calls back before returning.
		try {
			ChatService.getInstance().sendMessage(user, message);
		} catch (IllegalArgumentException e) {
			callback.onError(ChatService.ERROR_NOT_FOUND, e.getMessage());
			return;
		}
		callback.onSuccess();
	}

	/** The logged-in user's conversation with a user or group, created empty when new. */
	public EMConversation getConversation(String id) {
		return ChatService.getInstance().getConversation(currentUser, id);
	}

	public Map<String, EMConversation> getAllConversations() {
		return ChatService.getInstance().getAllConversations(currentUser);
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/** Called by the service; false when the addressee is not the logged-in user. */
	boolean deliver(String user, EMMessage message) {
		if (!user.equals(currentUser)) {
			return false;
		}
		notifyListeners(message);
		return true;
	}

	/**
	 * Listeners run on the main thread in this stub, while the chat SDK calls onEvent on one of
	 * its own threads, so handlers here need not switch to the UI thread.
	 */
	private synchronized void notifyListeners(EMMessage message) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		final EMNotifierEvent event = new EMNotifierEvent(message.getType() == EMMessage.Type.CMD
				? EMNotifierEvent.Event.EventNewCMDMessage : EMNotifierEvent.Event.EventNewMessage, message);
		mainHandler.post(new Runnable() {
			public void run() {
				for (EMEventListener listener : listeners) {
					listener.onEvent(event);
				}
			}
		});
	}
}
