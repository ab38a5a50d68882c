/*
 * Keeps friends, group members, groups, group party end times, areas, chat contacts and robots in
 * SQLite tables, and maps rows to and from the model objects. Every public method is synchronized
 * on the one shared instance, and each fetches the database through DbOpenHelper instead of
 * holding it. User rows are written by saveUserDetail and read back field for field by queryUsers;
 * group rows likewise go through saveGroups and queryGroups. The group id column decides whether a
 * user row is a friend or a group member.
 */
package com.example.uhou.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.model.GroupDetail;
import com.easemob.easeui.model.UserDetail;
import com.example.uhou.DemoHelper;
import com.example.uhou.bean.RobotUser;
import com.example.uhou.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the current user's local database. A user saved with the group id "" is a
 * friend (or the user); with a group's chat id, a member of that group.
 */
public class DemoDBManager {

	/**
	 * Created once when the class loads; getInstance only hands it out.
	 */
	private static DemoDBManager dbMgr = new DemoDBManager();

	public static synchronized DemoDBManager getInstance() {
		return dbMgr;
	}

	private SQLiteDatabase db() {
		// Built on the context from UiUtils, so no caller has to pass a Context.
		return DbOpenHelper.getInstance(UiUtils.getContext()).getWritableDatabase();
	}

	public synchronized void saveUserDetail(UserDetail user, String groupId) {
		ContentValues values = new ContentValues();
		values.put(UHouDao.COLUMN_RECOMMEND_NAME, user.recommend_name);
		values.put(UHouDao.COLUMN_RELATION, user.relation);
		values.put(UHouDao.COLUMN_ALIAS, user.alias);
		values.put(UHouDao.COLUMN_FRIEND_ALIAS, user.friend_alias);
		values.put(UHouDao.COLUMN_GROUP_ALIAS, user.group_alias);
		values.put(UHouDao.COLUMN_PHONE, user.phone);
		values.put(UHouDao.COLUMN_UHOU_NAME, user.uhou_name);
		values.put(UHouDao.COLUMN_NICK_NAME, user.nick_name);
		values.put(UHouDao.COLUMN_AGE, user.age);
		values.put(UHouDao.COLUMN_GENDER, user.gender);
		values.put(UHouDao.COLUMN_SCHOOL, user.school);
		values.put(UHouDao.COLUMN_MOTTO, user.motto);
		values.put(UHouDao.COLUMN_FIRSTPINYIN, user.firstPinyin);
		values.put(UHouDao.COLUMN_MONEY, user.money);
		values.put(UHouDao.COLUMN_PHOTO_URL, user.photo_url);
		values.put(UHouDao.COLUMN_DISTRICT, user.district);
		values.put(UHouDao.COLUMN_HX_UID, user.hx_uid);
		// getUserById expects one user to have a friend row and group rows side by side, told
		// apart by this column.
		values.put(UHouDao.COLUMN_USER_GROUP_ID, groupId);
		values.put(UHouDao.COLUMN_HX_PASSWORD, user.hx_password);
		values.put(UHouDao.COLUMN_APPLYGROUP, user.applyGroup);
		values.put(UHouDao.COLUMN_APPLYTEXT, user.applyText);
		values.put(UHouDao.COLUMN_INVITATION_CODE, user.invitation_code);
		values.put(UHouDao.COLUMN_PHONE_CODE, user.phone_code);
		values.put(UHouDao.COLUMN_CREATE_TIME, user.create_time);
		values.put(UHouDao.COLUMN_TOKEN, user.token);
		values.put(UHouDao.COLUMN_UID, user.uid);
		// The Boolean is kept in three states: null stays NULL, true is 1 and false is 0.
		// queryUsers turns them back the same way.
		values.put(UHouDao.COLUMN_ACT, user.act == null ? null : (user.act ? 1 : 0));
		values.put(UHouDao.COLUMN_PASSWORD, user.password);
		// replace inserts the row, or first removes an old row that clashes with a unique key of
		// the table, so saving again overwrites instead of failing.
		db().replace(UHouDao.TABLE_USER_DETAILS, null, values);
	}

	/**
	 * Forgets the friends of the user who logged in before.
	 */
	public synchronized void deleteAllFriends() {
		// Only rows with the empty group id go; group member rows stay.
		db().delete(UHouDao.TABLE_USER_DETAILS, UHouDao.COLUMN_USER_GROUP_ID + " = ?", new String[] { "" });
	}

	public synchronized void saveUserDetails(List<UserDetail> users, String groupId) {
		for (UserDetail user : users) {
			// Each user is a separate replace with no surrounding transaction, so if one fails the
			// users before it stay saved.
			saveUserDetail(user, groupId);
		}
	}

	/**
	 * The user as a friend (or the user), else as a member of some group; null when unknown.
	 */
	public synchronized UserDetail getUserById(String hxUid) {
		// A null id returns null at once instead of being passed as a selection argument.
		if (hxUid == null) {
			return null;
		}
		List<UserDetail> users = queryUsers(UHouDao.COLUMN_HX_UID + " = ?", new String[] { hxUid },
				UHouDao.COLUMN_USER_GROUP_ID + " = '' DESC");
		return users.isEmpty() ? null : users.get(0);
	}

	public synchronized void deleteFriend(String hxUid) {
		// Removes only the friend row; the same user's rows in groups stay, so getUserById can
		// still find them.
		db().delete(UHouDao.TABLE_USER_DETAILS, UHouDao.COLUMN_HX_UID + " = ? AND " + UHouDao.COLUMN_USER_GROUP_ID
				+ " = ?", new String[] { hxUid, "" });
	}

	/**
	 * The name the user gave a friend.
	 */
	public synchronized void updateAlias(String hxUid, String alias) {
		ContentValues values = new ContentValues();
		values.put(UHouDao.COLUMN_ALIAS, alias);
		// Only the friend row gets the alias, and the user's group rows keep theirs. Nothing
		// changes when the user has no friend row.
		db().update(UHouDao.TABLE_USER_DETAILS, values, UHouDao.COLUMN_HX_UID + " = ? AND " + UHouDao.COLUMN_USER_GROUP_ID
				+ " = ?", new String[] { hxUid, "" });
	}

	/**
	 * The friends, without the user.
	 */
	public synchronized List<UserDetail> getFriends() {
		return queryUsers(UHouDao.COLUMN_USER_GROUP_ID + " = ? AND " + UHouDao.COLUMN_HX_UID
				+ " != ?", new String[] { "", DemoHelper.getInstance().getCurrentUsernName() }, null);
	}

	/**
	 * The members of a group, keyed by their chat ids.
	 */
	public synchronized Map<String, UserDetail> getGroupUsers(String hxGroupId) {
		Map<String, UserDetail> users = new LinkedHashMap<String, UserDetail>();
		for (UserDetail user : queryUsers(UHouDao.COLUMN_USER_GROUP_ID + " = ?", new String[] { hxGroupId }, null)) {
			// A LinkedHashMap keeps the query's row order; a repeated chat id keeps only the later
			// row.
			users.put(user.hx_uid, user);
		}
		return users;
	}

	public synchronized UserDetail getUserByGroup(String hxUid, String hxGroupId) {
		List<UserDetail> users = queryUsers(UHouDao.COLUMN_HX_UID + " = ? AND " + UHouDao.COLUMN_USER_GROUP_ID
				+ " = ?", new String[] { hxUid, hxGroupId }, null);
		// Returns null when the user has no row for that group.
		return users.isEmpty() ? null : users.get(0);
	}

	public synchronized void deleteGroupMember(String hxUid, String hxGroupId) {
		db().delete(UHouDao.TABLE_USER_DETAILS, UHouDao.COLUMN_HX_UID + " = ? AND " + UHouDao.COLUMN_USER_GROUP_ID
				+ " = ?", new String[] { hxUid, hxGroupId });
	}

	/**
	 * The chat ids of the group's members shown under the given name: their name in the group, or
	 * their nickname when they have none there.
	 */
	public synchronized List<String> getUserAtUser(String name, String hxGroupId) {
		List<String> ids = new ArrayList<String>();
		// IFNULL turns a NULL group alias into '', so a missing alias and an empty one both fall
		// back to the nickname. Example: a member with group alias "Li" and nickname "Bo" matches
		// "Li" but not "Bo". Several members sharing a name all come back.
		for (UserDetail user : queryUsers(UHouDao.COLUMN_USER_GROUP_ID + " = ? AND (" + UHouDao.COLUMN_GROUP_ALIAS
				+ " = ? OR (IFNULL(" + UHouDao.COLUMN_GROUP_ALIAS + ", '') = '' AND " + UHouDao.COLUMN_NICK_NAME
				+ " = ?))", new String[] { hxGroupId, name, name }, null)) {
			ids.add(user.hx_uid);
		}
		return ids;
	}

	private List<UserDetail> queryUsers(String where, String[] args, String orderBy) {
		List<UserDetail> users = new ArrayList<UserDetail>();
		// null columns reads every column, and the loop looks each up by name, so the column order
		// in the table does not matter.
		Cursor c = db().query(UHouDao.TABLE_USER_DETAILS, null, where, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				UserDetail user = new UserDetail();
				user.recommend_name = string(c, UHouDao.COLUMN_RECOMMEND_NAME);
				user.relation = string(c, UHouDao.COLUMN_RELATION);
				user.alias = string(c, UHouDao.COLUMN_ALIAS);
				user.friend_alias = string(c, UHouDao.COLUMN_FRIEND_ALIAS);
				user.group_alias = string(c, UHouDao.COLUMN_GROUP_ALIAS);
				user.phone = string(c, UHouDao.COLUMN_PHONE);
				user.uhou_name = string(c, UHouDao.COLUMN_UHOU_NAME);
				user.nick_name = string(c, UHouDao.COLUMN_NICK_NAME);
				user.age = c.getInt(c.getColumnIndex(UHouDao.COLUMN_AGE));
				user.gender = string(c, UHouDao.COLUMN_GENDER);
				user.school = string(c, UHouDao.COLUMN_SCHOOL);
				user.motto = string(c, UHouDao.COLUMN_MOTTO);
				user.firstPinyin = string(c, UHouDao.COLUMN_FIRSTPINYIN);
				user.money = c.getLong(c.getColumnIndex(UHouDao.COLUMN_MONEY));
				user.photo_url = string(c, UHouDao.COLUMN_PHOTO_URL);
				user.district = string(c, UHouDao.COLUMN_DISTRICT);
				user.hx_uid = string(c, UHouDao.COLUMN_HX_UID);
				user.hx_password = string(c, UHouDao.COLUMN_HX_PASSWORD);
				user.applyGroup = string(c, UHouDao.COLUMN_APPLYGROUP);
				user.applyText = string(c, UHouDao.COLUMN_APPLYTEXT);
				user.invitation_code = string(c, UHouDao.COLUMN_INVITATION_CODE);
				user.phone_code = string(c, UHouDao.COLUMN_PHONE_CODE);
				user.create_time = c.getLong(c.getColumnIndex(UHouDao.COLUMN_CREATE_TIME));
				user.token = string(c, UHouDao.COLUMN_TOKEN);
				user.uid = string(c, UHouDao.COLUMN_UID);
				int act = c.getColumnIndex(UHouDao.COLUMN_ACT);
				// Checked with isNull so that a NULL act comes back as null, not false; any
				// non-zero value reads as true.
				user.act = c.isNull(act) ? null : c.getInt(act) != 0;
				user.password = string(c, UHouDao.COLUMN_PASSWORD);
				users.add(user);
			}
		} finally {
			// Closed in finally so the cursor is released even when reading a row throws.
			c.close();
		}
		return users;
	}

	public synchronized void saveGroups(GroupDetail group) {
		ContentValues values = new ContentValues();
		values.put(UHouDao.COLUMN_HX_GROUP_ID, group.hx_group_id);
		values.put(UHouDao.COLUMN_GROUP_CREATE_TIME, group.create_time);
		values.put(UHouDao.COLUMN_GROUP_NICK_NAME, group.nick_name);
		values.put(UHouDao.COLUMN_GROUPUSERS, group.groupUsers);
		values.put(UHouDao.COLUMN_LEADER, group.leader);
		values.put(UHouDao.COLUMN_GROUP_CODE, group.group_code);
		values.put(UHouDao.COLUMN_GROUP_LINE, group.group_line);
		values.put(UHouDao.COLUMN_GROUP_COUNT, group.group_count);
		values.put(UHouDao.COLUMN_USER_NICK, group.user_nick);
		values.put(UHouDao.COLUMN_LEADER_UID, group.leader_uid);
		values.put(UHouDao.COLUMN_PHOTO, group.photo);
		values.put(UHouDao.COLUMN_ANNOUNCE, group.announce);
		values.put(UHouDao.COLUMN_SUM, group.sum);
		values.put(UHouDao.COLUMN_GROUP_ID, group.group_id);
		values.put(UHouDao.COLUMN_STATUS, group.status);
		// Same replace rule as for users: saving a group again overwrites its earlier row when a
		// unique key of the table clashes.
		db().replace(UHouDao.TABLE_GOURPS, null, values);
	}

	public synchronized void saveGroups(List<GroupDetail> groups) {
		for (GroupDetail group : groups) {
			saveGroups(group);
		}
	}

	public synchronized GroupDetail getGroupById(String hxGroupId) {
		List<GroupDetail> groups = queryGroups(UHouDao.COLUMN_HX_GROUP_ID + " = ?", new String[] { hxGroupId });
		// Returns null when the chat id has no group row.
		return groups.isEmpty() ? null : groups.get(0);
	}

	/**
	 * All groups, keyed by their chat ids.
	 */
	public synchronized Map<String, GroupDetail> getGroupDetails() {
		Map<String, GroupDetail> groups = new HashMap<String, GroupDetail>();
		for (GroupDetail group : queryGroups(null, null)) {
			// A HashMap, so the groups do not iterate in table order.
			groups.put(group.hx_group_id, group);
		}
		return groups;
	}

	private List<GroupDetail> queryGroups(String where, String[] args) {
		List<GroupDetail> groups = new ArrayList<GroupDetail>();
		Cursor c = db().query(UHouDao.TABLE_GOURPS, null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				GroupDetail group = new GroupDetail();
				group.hx_group_id = string(c, UHouDao.COLUMN_HX_GROUP_ID);
				group.create_time = c.getLong(c.getColumnIndex(UHouDao.COLUMN_GROUP_CREATE_TIME));
				group.nick_name = string(c, UHouDao.COLUMN_GROUP_NICK_NAME);
				group.groupUsers = string(c, UHouDao.COLUMN_GROUPUSERS);
				group.leader = string(c, UHouDao.COLUMN_LEADER);
				group.group_code = string(c, UHouDao.COLUMN_GROUP_CODE);
				group.group_line = c.getInt(c.getColumnIndex(UHouDao.COLUMN_GROUP_LINE));
				group.group_count = c.getInt(c.getColumnIndex(UHouDao.COLUMN_GROUP_COUNT));
				group.user_nick = string(c, UHouDao.COLUMN_USER_NICK);
				group.leader_uid = string(c, UHouDao.COLUMN_LEADER_UID);
				group.photo = string(c, UHouDao.COLUMN_PHOTO);
				group.announce = string(c, UHouDao.COLUMN_ANNOUNCE);
				group.sum = c.getInt(c.getColumnIndex(UHouDao.COLUMN_SUM));
				group.group_id = string(c, UHouDao.COLUMN_GROUP_ID);
				group.status = string(c, UHouDao.COLUMN_STATUS);
				groups.add(group);
			}
		} finally {
			c.close();
		}
		return groups;
	}

	/**
	 * When the group's party ends, in ms; 0 when it has had none.
	 */
	public synchronized long getPartyTime(String hxGroupId) {
		Cursor c = db().query(UHouDao.TABLE_GROUP_PARTY, new String[] { UHouDao.PARTY_END_TIME },
				UHouDao.PARTY_GROUP_ID + " = ?", new String[] { hxGroupId }, null, null, null);
		try {
			// getLong(0) reads the end time, the only column selected.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Records the group's party end time in the same unit that getPartyTime returns.
	 */
	public synchronized void savePartyTime(String hxGroupId, long time) {
		ContentValues values = new ContentValues();
		values.put(UHouDao.PARTY_GROUP_ID, hxGroupId);
		values.put(UHouDao.PARTY_END_TIME, time);
		db().replace(UHouDao.TABLE_GROUP_PARTY, null, values);
	}

	public synchronized int getAreaCounts() {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM areas", null);
		try {
			// COUNT(*) always yields exactly one row, so moveToFirst needs no check; an empty
			// table gives 0.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/**
	 * Stores one area with its parent id and level, the two keys getAreas filters on.
	 */
	public synchronized void saveAreas(String id, String name, String parentId, int level) {
		ContentValues values = new ContentValues();
		values.put("areaId", id);
		values.put("areaContent", name);
		values.put("areaPid", parentId);
		values.put("areaLevel", level);
		db().replace("areas", null, values);
	}

	/**
	 * The areas of a level under a parent, each as a one-entry map from its id to its name.
	 */
	public synchronized List<Map<String, String>> getAreas(int level, String parentId) {
		List<Map<String, String>> areas = new ArrayList<Map<String, String>>();
		// The level is passed as its decimal string, because selection arguments are strings.
		Cursor c = db().query("areas", new String[] { "areaId", "areaContent" }, "areaLevel = ? AND areaPid = ?",
				new String[] { String.valueOf(level), parentId }, null, null, null);
		try {
			while (c.moveToNext()) {
				Map<String, String> area = new HashMap<String, String>();
				// Each map holds a single entry from id to name, so a caller reads it by iterating
				// the map.
				area.put(c.getString(0), c.getString(1));
				areas.add(area);
			}
		} finally {
			c.close();
		}
		return areas;
	}

	/**
	 * The chat contacts (table uers), keyed by their chat ids.
	 */
	public synchronized Map<String, EaseUser> getContactList() {
		Map<String, EaseUser> users = new HashMap<String, EaseUser>();
		// Only the username, nick and avatar columns are read; rows sharing a username collapse
		// into one map entry.
		Cursor c = db().query("uers", new String[] { "username", "nick", "avatar" }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				EaseUser user = new EaseUser(c.getString(0));
				user.setNick(c.getString(1));
				user.setAvatar(c.getString(2));
				users.put(user.getUsername(), user);
			}
		} finally {
			c.close();
		}
		return users;
	}

	public synchronized void saveContact(EaseUser user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("avatar", user.getAvatar());
		// replace, so saving a contact that clashes on a unique key of the table overwrites the
		// old row.
		db().replace("uers", null, values);
	}

	/**
	 * The chat robots (table robots), keyed by their chat ids.
	 */
	public synchronized Map<String, RobotUser> getRobotList() {
		Map<String, RobotUser> robots = new HashMap<String, RobotUser>();
		// Built like getContactList, but the rows become RobotUser objects.
		Cursor c = db().query("robots", new String[] { "username", "nick", "avatar" }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				RobotUser robot = new RobotUser(c.getString(0));
				robot.setNick(c.getString(1));
				robot.setAvatar(c.getString(2));
				robots.put(robot.getUsername(), robot);
			}
		} finally {
			c.close();
		}
		return robots;
	}

	private static String string(Cursor c, String column) {
		// Looks the column up by name on every call, so the result does not depend on column
		// order.
		return c.getString(c.getColumnIndex(column));
	}
}
