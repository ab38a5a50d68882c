/*
 * Holds a result code and a contact list, each contact carrying both uid and hx_uid, profile
 * fields, a relation value and a firstPinyin string.
 */
package com.example.uhou.bean;

import java.util.ArrayList;

public class ContactList {
	public int result;
	public ArrayList<ContactListInfo> user_list;

	public class ContactListInfo {
		public int uid;
		public String hx_uid;
		public String nick_name;
		public String uhou_name;
		public String alias;
		public int age;
		public String gender;
		public String school;
		public String motto;
		public int relation;
		public String photo_url;
		public String firstPinyin;
		public String district;
	}
}
