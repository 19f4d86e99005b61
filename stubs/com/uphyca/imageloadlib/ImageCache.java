// Stand-in for imageloadlib's ImageCache: one file per key in the app's cache folder.
package com.uphyca.imageloadlib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ImageCache {
	private final File mDir;

	ImageCache(File dir) {
		mDir = dir;
	}

	/** The cached file of a key (an image's URL), or null when there is none. */
	public File getCacheFile(String key) {
		File file = fileFor(key);
		return file.exists() ? file : null;
	}

	public void removeCache(String key) {
		fileFor(key).delete();
	}

	public void clearCache() {
		File[] files = mDir.listFiles();
		if (files != null) for (File file : files) file.delete();
	}

	File fileFor(String key) {
		mDir.mkdirs();
		return new File(mDir, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
	}
}
