/*
 * Holds a result code and friend requests, each with the applicant's ids, nickname, photo URL,
 * request id and message text.
 */
package com.example.uhou.bean;

import java.util.ArrayList;

public class ApplyFriendList {
	public int result;
	public ArrayList<ApplyFriendListInfo> user_list;
	public class ApplyFriendListInfo{
		
		public int uid;
		public String nick_name;
		public String hx_uid;
		public String photo_url;
		public int applyId;
		public String applyText;
		
		public int relation;
		
	}
	
}
