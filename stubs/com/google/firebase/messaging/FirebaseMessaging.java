// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the token is made here, kept for the install.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging sInstance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() { return sInstance; }

	public synchronized Task<String> getToken() {
		// Unlike Firebase, the token is a local random UUID, kept until app data is cleared.
		SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).apply();
		}
		return Tasks.forResult(token);
	}
}
