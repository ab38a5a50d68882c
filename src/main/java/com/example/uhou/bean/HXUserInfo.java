/*
 * Holds a lookup reply with a result code and one user profile that adds a phone code, a boxed
 * Boolean act that may be null, a relation value and a UserSpace record.
 */
package com.example.uhou.bean;

import com.example.uhou.modle.UserSpace;

public class HXUserInfo  {
	public int result;
	public User user;
	public class User{
		public int uid;
		public String uhou_name;
		public String hx_uid;
		public String phone_code;
		public String nick_name;
		public String alias;
		public int age;
		public String gender;
		public String photo_url;
		public String school;
		public String motto; 
		public String district;
		public String invitation_code;
		public  Boolean act;
		public int relation;
		public UserSpace userSpace;
		public double create_time;
	}
}
