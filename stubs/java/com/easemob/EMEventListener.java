// Stand-in for the chat SDK's event listener: hears the messages delivered to the logged-in user.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
