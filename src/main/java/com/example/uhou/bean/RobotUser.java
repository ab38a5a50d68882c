/*
 * An EaseUser subtype that adds nothing beyond passing the username up.
 */
package com.example.uhou.bean;

import com.easemob.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

    public RobotUser(String username) {
        super(username);
    }
}
