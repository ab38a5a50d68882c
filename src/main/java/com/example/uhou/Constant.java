/*
 * Extends EaseConstant with the app's own keys: list item IDs, broadcast action names, command
 * message names, message extension attribute names and type codes, and custom chat row types.
 */
package com.example.uhou;

import com.easemob.easeui.EaseConstant;

public class Constant extends EaseConstant{
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String GROUP_PARTY_START = "CMD_PARTY_START";
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
	public static final String ACTION_CMD_ADD_FRIEND = "CMD_ADD_FRIEND";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    //好友 群刷新
    public static final String REFRESH_MESSAGE_LIST = "CMD_REFRESH_MESSAGE_LIST";
	/**
	 * account change 在其他设备上被改变
	 */
	public static final String ACCOUNT_CONFLICT = "conflict";
	public static final String ACCOUNT_REMOVED = "account_removed";
	//文本消息扩展
	public static final String MESSAGE_EXT_TYPE = "ext_type";
	//聊天类型
	public static String FROM_WITCH_CHAT = "formwitchchat";
	// 自定义聊天Type
    public static int CUSTOMER_CHAT_ROW_TYPE_COMMON_SMALL = 1 ;
    // 自定义 发送红包
    public static int CUSTOM_REDMONEY_ROW_SEND = 4;
    // 自定义 收到红包
    public static int CUSTOM_REDMONEY_ROW_RECEIVER = 3;

    /**
     * Like several values below, these are public static but not final, so any code can reassign
     * them. Such non-final ints cannot be used as switch case labels.
     */
    public static String ACTION_CONTACT_CHANGE_FRIEND_DELETE = "CMD_DEL_FRIEND";
    public static String ACTION_CONTACT_CHANGE_FRIEND_APPLY = "CMD_APPLY_FRIEND";
    public static String ACTION_CONTACT_CHANGE_FRIEND_ADDED = "CMD_ADDED_FRIEND";

	// 接收到单聊消息
	public static String NEW_SINGLE_CHAT_MESSAGE = "NEW_SINGLE_CHAT_MESSAGE";
	// 接收到群组消息
	public static String NEW_GROUP_CHAT_MESSAGE = "NEW_GROUP_CHAT_MESSAGE";

	// 好友加载完成
	public static String FRIEND_LIST_LOAD_FINISH = "FRIEND_LIST_LOAD_FINISH";

	// 普通消息
	public static int MESSAGE_EXT_TYPE_RED_ENVELOP = 0;
	// 群呼优乎
	public static int MESSAGE_EXT_TYPE_CALL_UHOU = 1;
	// 普通语音消息点击领取红包确认
	public static int MESSAGE_EXT_TYPE_RED_ENVELOP_CONFIRM = 2;
	// 普通语音消息点领取红包后的ACK
	public static int MESSAGE_EXT_TYPE_RED_ENVELOP_ACK = 3;
	//@所有群成员
	public static int MESSAGE_EXT_TYPE_AT_MEMBERS = 4;

	//@群成员
	public static String EASE_ATTR_GROUP_AT_MEMBERS = "callName";

}
