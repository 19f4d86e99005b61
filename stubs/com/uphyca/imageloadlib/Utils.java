// Stand-in for imageloadlib's Utils: hands out the app's one ImageFetcher.
package com.uphyca.imageloadlib;

import androidx.fragment.app.FragmentActivity;

public class Utils {
	private static ImageFetcher sFetcher;

	public static synchronized ImageFetcher getImageFetcher(FragmentActivity activity) {
		if (sFetcher == null) sFetcher = new ImageFetcher(activity.getApplicationContext());
		return sFetcher;
	}
}
