/*
 * Collects the table and column names used by DbOpenHelper's CREATE and ALTER statements, so
 * schema and queries share the same strings. The class keeps no state, and its constructor does
 * nothing with the context it receives.
 */
package com.example.uhou.db;

import android.content.Context;

/**
 * 自定义表
 */
public class UHouDao {
	/*
	 * ====================================
	 *              【表名】
	 * ====================================
	 */
	/** 联系人表*/
	public static final String TABLE_USER_DETAILS = "user_details";
	/** 群表*/
	public static final String TABLE_GOURPS = "groups";
	
	/**
	 * Party table, keyed by PARTY_GROUP_ID with an end time column.
	 */
	public static final String TABLE_GROUP_PARTY = "group_party";
	
	/**
	 * Keyed by COLUMN_DISABLED_HX_ID, with an INTEGER flag column.
	 */
	public static final String TABLE_DISABLED_USERS = "disabled_users";
	/*
	 * ====================================
	 *             【联系人】列名
	 * ====================================
	 */
	

	public static final String COLUMN_HX_UID = "hx_uid";
	/**
	 * Each name here must match the column created or added in user_details; changing a value
	 * without a migration points queries at a column that existing files lack.
	 */
	public static final String COLUMN_UHOU_NAME = "uhou_name";
	public static final String COLUMN_PHONE_CODE = "phone_code";
	public static final String COLUMN_NICK_NAME = "nick_name";
	public static final String COLUMN_AGE = "age";
	public static final String COLUMN_GENDER = "gender";
	public static final String COLUMN_SCHOOL = "school";
	public static final String COLUMN_MOTTO = "motto";
	public static final String COLUMN_DISTRICT = "district";
	public static final String COLUMN_PHOTO_URL = "photo_url";
	public static final String COLUMN_ALIAS = "alias";
	public static final String COLUMN_RECOMMEND_NAME = "recommend_name";
	public static final String COLUMN_FIRSTPINYIN = "firstPinyin";
	public static final String COLUMN_MONEY ="money";
	public static final String COLUMN_INVITATION_CODE ="invitation_code";
	/**
	 * Together with COLUMN_HX_UID this forms the user_details primary key.
	 */
	public static final String COLUMN_USER_GROUP_ID = "user_group_id";
	public static final String COLUMN_HX_PASSWORD = "hx_password";
	public static final String COLUMN_APPLYGROUP = "applyGroup";
	public static final String COLUMN_APPLYTEXT="applyText";
	public static final String COLUMN_RELATION = "relation";
	public static final String COLUMN_CREATE_TIME = "create_time";
	public static final String COLUMN_TOKEN = "token";
	public static final String COLUMN_UID = "uid";
	/**
	 * Added to user_details by the version 6 upgrade, so older files gain it only through
	 * onUpgrade.
	 */
	public static final String COLUMN_ACT = "act";
	public static final String COLUMN_PASSWORD = "password";
	public static final String COLUMN_PHONE = "phone";
	/**
	 * The group and friend alias columns arrive with the version 7 upgrade.
	 */
	public static final String COLUMN_GROUP_ALIAS = "group_alias";
	public static final String COLUMN_FRIEND_ALIAS = "friend_alias";
	/*
	 * ====================================
	 *              【群】列名
	 * ====================================
	 */
	public static final String COLUMN_HX_GROUP_ID = "hx_group_id";
	/**
	 * Equal to COLUMN_NICK_NAME, as the group create time equals COLUMN_CREATE_TIME, so a query
	 * joining both tables must qualify these names with the table.
	 */
	public static final String COLUMN_GROUP_NICK_NAME = "nick_name";
	public static final String COLUMN_GROUP_CREATE_TIME = "create_time";
	public static final String COLUMN_GROUPUSERS = "groupUsers";
	public static final String COLUMN_LEADER = "leader";
	public static final String COLUMN_GROUP_CODE = "group_code";
	public static final String COLUMN_GROUP_LINE = "group_line";
	public static final String COLUMN_GROUP_COUNT = "group_count";
	public static final String COLUMN_USER_NICK = "user_nick";
	public static final String COLUMN_LEADER_UID = "leader_uid";
	public static final String COLUMN_PHOTO = "photo";
	public static final String COLUMN_ANNOUNCE = "announce";
	/**
	 * The only INTEGER column in the groups table.
	 */
	public static final String COLUMN_SUM = "sum";
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String COLUMN_STATUS = "status";
	
	/**
	 * Key column of group_party; its string differs from COLUMN_HX_GROUP_ID, so the two tables
	 * cannot be joined on a shared column name.
	 */
	public static final String PARTY_GROUP_ID = "group_hx_id";
	public static final String PARTY_END_TIME = "party_end_time";
	
	/**
	 * Key and flag columns of disabled_users; the flag is stored as INTEGER.
	 */
	public static final String COLUMN_DISABLED_HX_ID = "hx_id";
	public static final String COLUMN_IS_NOTIFY_ALLOWED = "is_notify_allowed";

	/**
	 * Takes a context but stores nothing, so instances carry no data.
	 */
	public UHouDao(Context context) {
	}

}
