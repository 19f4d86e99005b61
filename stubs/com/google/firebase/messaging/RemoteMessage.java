// Stand-in for Firebase Cloud Messaging's RemoteMessage: data and an optional notification body.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> mData;
	private final Notification mNotification;

	/** A null body means the message has no notification part. */
	public RemoteMessage(Map<String, String> data, String body) {
		mData = data;
		mNotification = body == null ? null : new Notification(body);
	}

	public Map<String, String> getData() { return mData; }

	public Notification getNotification() { return mNotification; }

	public static class Notification {
		private final String mBody;

		Notification(String body) { mBody = body; }

		public String getBody() { return mBody; }
	}
}
