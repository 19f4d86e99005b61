// Stand-in for the old Facebook SDK's Facebook session: signs in with a token made here, requests answer as done.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	/** Each request's method, graph path and message, as "POST me/feed?access_token=… text"; tests read it. */
	public static final List<String> requests = new CopyOnWriteArrayList<>();

	private String mAccessToken;

	public Facebook(String appId) {}

	public void setAccessToken(String token) { mAccessToken = token; }

	public String getAccessToken() { return mAccessToken; }

	public boolean isSessionValid() { return mAccessToken != null; }

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		mAccessToken = UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	/** Nothing to finish: authorize completes at once. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {}

	public String logout(Context context) throws IOException {
		mAccessToken = null;
		return "true";
	}

	/** The dialog answers as published. */
	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("post_id", newId());
		listener.onComplete(values);
	}

	/** Every request answers as done, with the id of what it made. */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		requests.add(httpMethod + " " + graphPath + " " + params.getString("message"));
		return "{\"id\":\"" + newId() + "\"}";
	}

	private static String newId() { return Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE); }
}
