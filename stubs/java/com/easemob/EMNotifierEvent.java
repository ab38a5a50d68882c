// Stand-in for the chat SDK's event: a new message (or command message) for the logged-in user.
package com.easemob;

import com.easemob.chat.EMMessage;

public class EMNotifierEvent {
	/**
	 * The SDK defines further events, such as read acks.
	 */
	public enum Event {
		EventNewMessage, EventNewCMDMessage
	}

	private final Event event;
	private final EMMessage data;

	public EMNotifierEvent(Event event, EMMessage data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public EMMessage getData() {
		return data;
	}
}
