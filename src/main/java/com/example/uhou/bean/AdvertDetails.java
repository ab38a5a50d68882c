/*
 * Holds an advert list reply: a result code plus advert entries, each with text, two image URL
 * lists, counts, a timestamp and a link; both levels implement Serializable.
 */
package com.example.uhou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广告详情
 *
 */
public class AdvertDetails implements Serializable {
    public int result;
    public ArrayList<AdvertDetail> adv_list;
    
    public class AdvertDetail implements Serializable {
        public String text;
        public ArrayList<String> image_s;
        public int status;// --广告状态
        public int adv_id;
        public ArrayList<String> image;
        public String title;
        public int comment_count;//--评论数量
        public int reply_count; //回复数量
        public long time;
        public String link_url;//--链接地址
    }
}
