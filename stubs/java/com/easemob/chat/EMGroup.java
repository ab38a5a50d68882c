// Stand-in for the chat SDK's group: id, name, owner and members (the owner among them).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private String owner;
	private final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName, String owner, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.members.addAll(members);
	}

	EMGroup copy() {
		synchronized (this) {
			return new EMGroup(groupId, groupName, owner, members);
		}
	}

	public String getGroupId() {
		return groupId;
	}

	/** The group id, as the chat SDK names a group's id. */
	public String getUsername() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public synchronized String getOwner() {
		return owner;
	}

	public synchronized void setOwner(String owner) {
		this.owner = owner;
	}

	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	public synchronized int getAffiliationsCount() {
		return members.size();
	}

	synchronized void addMember(String member) {
		if (!members.contains(member)) {
			members.add(member);
		}
	}

	public synchronized void removeMember(String member) {
		members.remove(member);
	}
}
