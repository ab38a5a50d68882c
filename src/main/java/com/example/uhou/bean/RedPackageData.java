/*
 * Plain holder for one entry: user name, photo URL, id, money amount and time.
 */
package com.example.uhou.bean;

public class RedPackageData {
	public String userName;
	public String photourl;
	public String id;
	public double moneyValue;
	public long time;
}
