/*
 * Holds one group's server and chat IDs, leader, announcement, photo, code, status and member
 * counts as public serializable fields. Status is a string code, not an int.
 */
package com.easemob.easeui.model;

import java.io.Serializable;

/**
 * 群组列表
 */
public class GroupDetail implements Serializable {

    private static final long serialVersionUID = -6047406825749404740L;
    public String group_id;
    public String hx_group_id;
    public String announce;
    public long create_time;
    public String leader_uid;
    public String leader;
    public int group_line;
    public String photo;
    public String nick_name;
    public String group_code;
    // 0解散 1正常 2禁言
    public String status;
    public String user_nick;
    public String groupUsers;//用户及昵称
    public int sum ;
    public int group_count;

}
