/*
 * Carries the reply to a contact search: a result code and one user profile; User is static, so it
 * can be built without an enclosing reply object.
 */
package com.example.uhou.bean;

/**
 * 搜索添加联系人
 *
 */
public class ApplyCircleInsertContactInfo {

	public int result;
	public User user;
	public static class User{
		public int uid;
		public String uhou_name;
		public String hx_uid;
		public String nick_name;
		public String alias;
		public int age;
		public String gender;
		public String photo_url;
		public String school;
		public String motto; 
		public String district;
		public String invitation_code;
		public long create_time;
		
	}
}
