/*
 * Plain holder of one space entry: owner id, entry id, text and image addresses.
 */
package com.example.uhou.modle;

/**
 * 用户空间（相册）：描述和图片地址；HXUserInfo.User 和 AlbumActivity 共用
 */
public class UserSpace {
	public int uid;
	public int space_id;
	public String[] image;
	public String content;

	public String getContent() {
		return content;
	}

	public String[] getImage() {
		return image;
	}
}
