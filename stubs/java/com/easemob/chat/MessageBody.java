// Stand-in for the chat SDK's message body base class. Bodies are immutable, so copies may share them.
package com.easemob.chat;

public abstract class MessageBody {
}
