// Stand-in for imageloadlib's ImageFetcher: downloads images over HTTP off the main thread into a disk cache, then decodes them on the main thread.
package com.uphyca.imageloadlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {

	public interface OnImageFetcherListener {
		/** loaded: an image was set, from the cache or the network; false when it could not be had. */
		void onLoadImage(ImageFetcher fetcher, ImageView imageView, boolean loaded);
	}

	public final ImageCache mImageCache;
	private final DisplayMetrics mScreen;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, r -> {
		Thread thread = new Thread(r, "ImageFetcher");
		thread.setDaemon(true);
		return thread;
	});
	/** The latest request of each view from any fetcher (main thread only), so a late answer to an older one is dropped. */
	private static final Map<ImageView, Object> sRequests = new WeakHashMap<>();
	private OnImageFetcherListener mListener;

	ImageFetcher(Context context) {
		mImageCache = new ImageCache(new File(context.getCacheDir(), "images"));
		mScreen = context.getResources().getDisplayMetrics();
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setOnImageFetcherListener(OnImageFetcherListener listener) {
		mListener = listener;
	}

	public void loadImage(String url, ImageView imageView, int placeholderId) {
		loadImage(url, imageView, placeholderId, mScreen.widthPixels, mScreen.heightPixels, false);
	}

	/** Shows the placeholder (none for 0), then the image decoded near width x height, faded in when asked. A null view only fills the cache. */
	public void loadImage(String url, ImageView imageView, int placeholderId, int width, int height, boolean fadeIn) {
		Object request = new Object();
		if (imageView != null) {
			if (placeholderId != 0) imageView.setImageResource(placeholderId);
			sRequests.put(imageView, request);
		}
		sExecutor.execute(() -> {
			File file = fetch(url);
			// Decoded on the main thread: the host's native graphics take bitmap work from one thread only.
			mMain.post(() -> {
				if (imageView != null && sRequests.get(imageView) != request) return;
				Bitmap bitmap = decode(file, width, height);
				if (imageView != null) {
					sRequests.remove(imageView);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						if (fadeIn) {
							AlphaAnimation fade = new AlphaAnimation(0, 1);
							fade.setDuration(200);
							imageView.startAnimation(fade);
						}
					}
				}
				if (mListener != null) mListener.onLoadImage(this, imageView, bitmap != null);
			});
		});
	}

	private File fetch(String url) {
		File file = mImageCache.getCacheFile(url);
		if (file != null) return file;
		file = mImageCache.fileFor(url);
		File part = new File(file.getPath() + "." + Thread.currentThread().getId());
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				in.transferTo(out);
			} finally {
				connection.disconnect();
			}
			return part.renameTo(file) ? file : null;
		} catch (IOException e) {
			return null;
		} finally {
			part.delete();
		}
	}

	private static Bitmap decode(File file, int width, int height) {
		if (file == null) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= Math.max(width, 1)
				&& options.outHeight / (options.inSampleSize * 2) >= Math.max(height, 1)) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) file.delete();
		return bitmap;
	}
}
