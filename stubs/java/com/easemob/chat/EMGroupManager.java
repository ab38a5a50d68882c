// Stand-in for the chat SDK's group manager: the logged-in user's local copies of their groups,
// kept in step with the ChatService's groups.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, EMGroup> groups = new ConcurrentHashMap<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Loads the logged-in user's groups from the service. */
	public void loadAllGroups() {
		groups.clear();
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user != null) {
			for (EMGroup group : ChatService.getInstance().getGroupsOf(user)) {
				groups.put(group.getGroupId(), group);
			}
		}
	}

	/** The local copy, or null. */
	public EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		try {
			return ChatService.getInstance().getGroup(groupId);
		} catch (IllegalArgumentException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		groups.put(group.getGroupId(), group);
	}

	void clear() {
		groups.clear();
	}

	/** The service changed or (null) deleted a group: keep the local copy if the user is a member. */
	void serverChanged(String groupId, EMGroup group) {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user != null && group.getMembers().contains(user)) {
			groups.put(groupId, group.copy());
		} else {
			groups.remove(groupId);
		}
	}
}
