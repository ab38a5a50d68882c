/*
 * Holds a result code and circle join applications, each with the applicant, a recommender name,
 * the target group's code and name, and a relation value.
 */
package com.example.uhou.bean;

import java.util.ArrayList;

public class ApplyCircleList {
	public int result;
	public ArrayList<ApplyCircleListInfo> user_list;

	public class ApplyCircleListInfo {

		public int uid;
		public String nick_name;
		public String recommend_name;
		public String photo_url;
		public int applyId;

		public int applyGroupCode;
		public String applyGroupName;
		public int applyGroup;
		public int relation;
	}
}
