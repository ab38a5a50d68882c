// Stand-in for the chat SDK's command message body: an action name, with the data in the attributes.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public final String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
