// Stand-in for EaseUI's EaseConstant: the chat types the project's code names and the chat fragment's arguments.
package com.easemob.easeui;

public class EaseConstant {

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    /** The arguments of the chat fragment. */
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";
}
