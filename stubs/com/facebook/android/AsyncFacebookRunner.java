// Stand-in for the old Facebook SDK's AsyncFacebookRunner: runs a request on a thread and reports it.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) { mFacebook = facebook; }

	public void request(String graphPath, RequestListener listener) {
		new Thread(() -> {
			try {
				listener.onComplete(mFacebook.request(graphPath, new Bundle(), "GET"), null);
			} catch (IOException e) {
				// FileNotFound and MalformedURL errors land here, not in their own callbacks as in
				// the SDK.
				listener.onIOException(e, null);
			}
		}).start();
	}
}
