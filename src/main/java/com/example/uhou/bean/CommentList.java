/*
 * Holds a result code and advert comments, each with ids, author nickname and photo, text,
 * creation time and a flag.
 */
package com.example.uhou.bean;

import java.util.ArrayList;

public class CommentList {
	public int result;
	public ArrayList<AdvertComment> comment_list;
	
	public class AdvertComment{
		public int comment_id;
		public int uid;
		public int adv_id;
		public String photo_url;
		public String nick_name;
		public String text;
		public long create_time;
		public boolean act;
	}
}
