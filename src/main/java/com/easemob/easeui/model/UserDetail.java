/*
 * Holds one user's account, chat credentials, profile and relationship data as public serializable
 * fields. Besides the profile fields, it adds a group alias and a friend alias. act is a boxed
 * Boolean, so it can be null as well as true or false.
 */
package com.easemob.easeui.model;

import java.io.Serializable;

/**
 * 用户详情
 */
public class UserDetail implements Serializable{
    private static final long serialVersionUID = -5417781612061167444L;
    //手机
    public String phone;
    //password
    public String password;
    //用户id
    public String uid;
    //用户环信密码
    public String hx_password;
    //用户环信ID
    public String hx_uid;
    public String token;
    //昵称
    public String nick_name;
    //成员群昵称
    public String group_alias;
    //好友昵称
    public String friend_alias;
    //悠厚值
    public String uhou_name;
    //所在地
    public String district;
    //个人签名
    public String motto;
    //学校
    public String school;
    //分组ID
    public String applyGroup;
    public String gender;
    public String phone_code;
    public int age;
    public String photo_url;
    public String invitation_code;
    public String relation;
    //验证信息
    public String applyText;
    //别名
    public String alias;
    //别名第一个拼音
    public String firstPinyin;
    //推荐人
    public String recommend_name;
    public long money;
    public long create_time;
    public Boolean act;

}
