/*
 * Holds one user's account, chat credentials, profile, grouping and friend-request data as public
 * mutable fields. The fixed serialVersionUID lets serialized instances still be read after
 * compatible field changes. Age is an int and money is a long, while phone, uid and gender are
 * plain strings.
 */
package com.app.uhou.model;

import java.io.Serializable;

public class User implements Serializable{
    private static final long serialVersionUID = 4848617417493351617L;
    //password
    public String password;
    //手机
    public String phone;
    //用户id
    public String uid;
    //用户环信密码
    public String hx_password;
    //用户环信ID
    public String hx_uid;
    public String token;
    //昵称
    public String nick_name;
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


}
