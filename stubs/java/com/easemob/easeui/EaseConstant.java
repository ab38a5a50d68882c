// Stand-in for EaseUI's EaseConstant: the chat types the project's code names.
package com.easemob.easeui;

public class EaseConstant {

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
}
