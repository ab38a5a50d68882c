/*
 * Holds one user's account record (uid, bank name and number, zfb and wx strings, and a money
 * amount) as public fields that can also be filled through setters or the full constructor.
 */
package com.example.uhou.bean;

import java.io.Serializable;

/**
 * 用户统计账户类
 */
public class UserCountInfo implements Serializable{
	public int uid;
	public String bank_name;
	public String zfb;
	public String wx;
	public String bank_number;
	public double Money;

	/**
	 * Leaves every string null, uid at zero and Money at 0.0.
	 */
	public UserCountInfo(){}

	public UserCountInfo(int uid, String bank_name, String zfb, String wx, String bank_number, double Money) {
		super();
		this.uid = uid;
		this.bank_name = bank_name;
		this.zfb = zfb;
		this.wx = wx;
		this.bank_number = bank_number;
		this.Money = Money;
	}

	public void setUid(int uid){
		this.uid = uid;
	}

	public void setBank_name(String bank_name){
		this.bank_name = bank_name;
	}

	public void setZfb(String zfb){
		this.zfb = zfb;
	}

	public void setWx(String wx){
		this.wx = wx;
	}

	public void setBank_number(String bank_number){
		this.bank_number = bank_number;
	}

	/**
	 * Sets Money; the setter is named setmMoney while its getter is getMoney.
	 */
	public void setmMoney(double Money){
		this.Money = Money;
	}

	public int getUid(){
		return uid;
	}

	public String getBank_name(){
		return bank_name;
	}

	public String getZfb(){
		return zfb;
	}

	public String getWx(){
		return wx;
	}

	public String getBank_number(){
		return bank_number;
	}

	public double getMoney(){
		return Money;
	}
}
