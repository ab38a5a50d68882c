package com.example.uhou.bean;

/**
 * 用户猴号 
 * 猴号密码
 * 环信猴号
 * 环信密码
 * uid 用户id
 * token用户口令
 */
public class UserInfo{
	public String phone;
	/**
	 * Holds the login password, the chat password and the token, all as plain strings.
	 */
	public String password;
	public String uhou_name;
	public String hx_uid;
	public String hx_password;
	public int uid;
	public String token;
	
	public float  money;//		--- 用户余额
	public String nick_name;// --- 昵称  
	public String photo_url;// --- 头像
	
	public String gender;	
	public String school;
	public String motto;
	public String district;
	public int age;
}
