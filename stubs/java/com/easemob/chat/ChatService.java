// Stands in for the chat service's server: one in-memory store for the whole process with the
// accounts, each account's conversations and messages, the groups, and the messages waiting for
// an account that is not logged in here. The SDK classes use it, and the backend stand-in calls it
// as a real backend calls its chat service's REST API. Unknown ids throw IllegalArgumentException.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatService {
	public static final int ERROR_NOT_LOGGED_IN = 201, ERROR_AUTHENTICATION = 202, ERROR_NOT_FOUND = 204;
	private static final ChatService instance = new ChatService();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private final Map<String, List<EMMessage>> offline = new HashMap<String, List<EMMessage>>();
	private long lastGroupId = System.currentTimeMillis();

	public static ChatService getInstance() {
		return instance;
	}

	/** Forgets all data and logs the client out. */
	public synchronized void reset() {
		accounts.clear();
		conversations.clear();
		groups.clear();
		offline.clear();
		EMChatManager.getInstance().logout();
	}

	public synchronized void registerUser(String user, String password) {
		if (accounts.containsKey(user)) {
			throw new IllegalArgumentException("user exists: " + user);
		}
		accounts.put(user, password);
	}

	synchronized boolean checkPassword(String user, String password) {
		return password != null && password.equals(accounts.get(user));
	}

	/** Creates a group with the owner as its first member; returns the new group id. */
	public synchronized String createGroup(String owner, String name, List<String> members) {
		String groupId = String.valueOf(++lastGroupId);
		EMGroup group = new EMGroup(groupId, name, owner, Arrays.asList(owner));
		for (String member : members) {
			group.addMember(member);
		}
		groups.put(groupId, group);
		EMGroupManager.getInstance().serverChanged(groupId, group);
		return groupId;
	}

	public synchronized void addMember(String groupId, String user) {
		group(groupId).addMember(user);
		EMGroupManager.getInstance().serverChanged(groupId, groups.get(groupId));
	}

	public synchronized void removeMember(String groupId, String user) {
		group(groupId).removeMember(user);
		EMGroupManager.getInstance().serverChanged(groupId, groups.get(groupId));
	}

	/** Makes a user the owner, adding them to the members if needed. */
	public synchronized void changeOwner(String groupId, String newOwner) {
		EMGroup group = group(groupId);
		group.setOwner(newOwner);
		group.addMember(newOwner);
		EMGroupManager.getInstance().serverChanged(groupId, group);
	}

	/** A copy of the group as the service holds it. */
	public synchronized EMGroup getGroup(String groupId) {
		return group(groupId).copy();
	}

	synchronized List<EMGroup> getGroupsOf(String user) {
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.getMembers().contains(user)) {
				list.add(group.copy());
			}
		}
		return list;
	}

	private EMGroup group(String groupId) {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new IllegalArgumentException("no such group: " + groupId);
		}
		return group;
	}

	/**
	 * Sends a message from a user to the user or group its receipt names (a group for any chat
	 * type but Chat): stamps sender and time, keeps it in the sender's conversation and a received
	 * copy in each addressee's; command messages go to no conversation. Each copy reaches the
	 * logged-in client at once, any other account when it logs in.
	 */
	public synchronized void sendMessage(String from, EMMessage message) {
		String to = message.getTo();
		boolean toGroup = message.getChatType() != EMMessage.ChatType.Chat;
		List<String> receivers;
		if (toGroup) {
			receivers = group(to).getMembers();
			receivers.remove(from);
		} else if (accounts.containsKey(to)) {
			receivers = Arrays.asList(to);
		} else {
			throw new IllegalArgumentException("no such user: " + to);
		}
		message.stamp(from);
		boolean keep = message.getType() != EMMessage.Type.CMD;
		if (keep) {
			getConversation(from, to).addMessage(message);
		}
		for (String user : receivers) {
			EMMessage copy = message.receivedCopy();
			if (keep) {
				getConversation(user, toGroup ? to : from).addMessage(copy);
			}
			if (!EMChatManager.getInstance().deliver(user, copy)) {
				List<EMMessage> waiting = offline.get(user);
				if (waiting == null) {
					offline.put(user, waiting = new ArrayList<EMMessage>());
				}
				waiting.add(copy);
			}
		}
	}

	synchronized List<EMMessage> takeOfflineMessages(String user) {
		List<EMMessage> waiting = offline.remove(user);
		return waiting == null ? new ArrayList<EMMessage>() : waiting;
	}

	/** A user's conversation with a user or group, created empty when new. */
	synchronized EMConversation getConversation(String user, String id) {
		Map<String, EMConversation> map = conversationsOf(user);
		EMConversation conversation = map.get(id);
		if (conversation == null) {
			map.put(id, conversation = new EMConversation(id, groups.containsKey(id)));
		}
		return conversation;
	}

	synchronized Map<String, EMConversation> getAllConversations(String user) {
		return new LinkedHashMap<String, EMConversation>(conversationsOf(user));
	}

	private Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = conversations.get(user);
		if (map == null) {
			conversations.put(user, map = new LinkedHashMap<String, EMConversation>());
		}
		return map;
	}
}
