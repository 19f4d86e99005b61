// Stand-in for Firebase Analytics: logs each event and keeps it for tests to read back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
	public static class Param { public static final String CONTENT_TYPE = "content_type"; }

	private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

	/** Every event logged, oldest first (name, parameters). */
	public final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());

	public static FirebaseAnalytics getInstance(Context context) { return sInstance; }

	public void logEvent(String name, Bundle params) {
		Log.i("FirebaseAnalytics", name + " " + params);
		events.add(Pair.create(name, params));
	}
}
