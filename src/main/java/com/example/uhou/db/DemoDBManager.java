package com.example.uhou.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.easeui.model.UserDetail;
import com.example.uhou.utils.UiUtils;

/**
 * Reads and writes the current user's local database. A user saved with the group id "" is a
 * friend (or the user); with a group's chat id, a member of that group.
 */
public class DemoDBManager {

	private static DemoDBManager dbMgr = new DemoDBManager();

	public static synchronized DemoDBManager getInstance() {
		return dbMgr;
	}

	private SQLiteDatabase db() {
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
		values.put(UHouDao.COLUMN_USER_GROUP_ID, groupId);
		values.put(UHouDao.COLUMN_HX_PASSWORD, user.hx_password);
		values.put(UHouDao.COLUMN_APPLYGROUP, user.applyGroup);
		values.put(UHouDao.COLUMN_APPLYTEXT, user.applyText);
		values.put(UHouDao.COLUMN_INVITATION_CODE, user.invitation_code);
		values.put(UHouDao.COLUMN_PHONE_CODE, user.phone_code);
		values.put(UHouDao.COLUMN_CREATE_TIME, user.create_time);
		values.put(UHouDao.COLUMN_TOKEN, user.token);
		values.put(UHouDao.COLUMN_UID, user.uid);
		values.put(UHouDao.COLUMN_ACT, user.act == null ? null : (user.act ? 1 : 0));
		values.put(UHouDao.COLUMN_PASSWORD, user.password);
		db().replace(UHouDao.TABLE_USER_DETAILS, null, values);
	}

	/**
	 * Forgets the friends of the user who logged in before.
	 */
	public synchronized void deleteAllFriends() {
		db().delete(UHouDao.TABLE_USER_DETAILS, UHouDao.COLUMN_USER_GROUP_ID + " = ?", new String[] { "" });
	}
}
