// Stand-in for the chat SDK's message: type, direction, chat type, addressee, body and attributes.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EMMessage {
	/**
	 * Only text and command messages exist here; the chat SDK's Type also has image, voice, video,
	 * location and file.
	 */
	public enum Type {
		TXT, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public Direct direct;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId = UUID.randomUUID().toString();
	private long msgTime = System.currentTimeMillis();
	private String from;
	private String to;
	private MessageBody body;
	private JSONObject attributes = new JSONObject();
	boolean unread;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public static EMMessage createTxtSendMessage(String text, String to) {
		EMMessage message = createSendMessage(Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(to);
		return message;
	}

	/** The addressee's copy: same id, time, body and values, its own direction and attributes. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE);
		copy.chatType = chatType;
		copy.msgId = msgId;
		copy.msgTime = msgTime;
		copy.from = from;
		copy.to = to;
		copy.body = body;
		try {
			copy.attributes = new JSONObject(attributes.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		copy.unread = true;
		return copy;
	}

	void stamp(String from) {
		this.from = from;
		msgTime = System.currentTimeMillis();
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String key, String value) {
		put(key, value);
	}

	public void setAttribute(String key, int value) {
		put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		put(key, value);
	}

	public void setAttribute(String key, JSONArray value) {
		put(key, value);
	}

	private void put(String key, Object value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getStringAttribute(String key) throws EaseMobException {
		try {
			return attributes.getString(key);
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	public int getIntAttribute(String key) throws EaseMobException {
		try {
			return attributes.getInt(key);
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	public JSONArray getJSONArrayAttribute(String key) throws EaseMobException {
		try {
			return attributes.getJSONArray(key);
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}
}
