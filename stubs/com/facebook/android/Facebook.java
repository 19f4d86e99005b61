// Stand-in for the old Facebook SDK's Facebook session: signs in with a token made here, requests answer as done.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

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
		return "{\"id\":\"" + newId() + "\"}";
	}

	private static String newId() { return Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE); }
}
