// Stand-in for imageloadlib's Utils: a new ImageFetcher for each call (each keeps its own listener), all over the one disk cache.
package com.uphyca.imageloadlib;

import androidx.fragment.app.FragmentActivity;

public class Utils {
	public static ImageFetcher getImageFetcher(FragmentActivity activity) {
		return new ImageFetcher(activity.getApplicationContext());
	}
}
