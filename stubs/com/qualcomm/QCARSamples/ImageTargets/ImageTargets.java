// Stand-in for the AR engine sample's ImageTargets activity: no camera; it tracks the target named in the starting intent.
package com.qualcomm.QCARSamples.ImageTargets;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shows the app's layout "ar_overlay" and loads for a moment; then, while resumed, it reports the
 * target named by the intent extra {@link #EXTRA_TARGET} as tracked once a frame (none without it).
 */
public class ImageTargets extends Activity {
	public static final String EXTRA_TARGET = "target";
	private static final long FRAME_MS = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mLoaded;
	private String mTracked;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			String target = getIntent().getStringExtra(EXTRA_TARGET);
			if (mLoaded && target != null) {
				if (!target.equals(mTracked)) onChangeTrackingTarget(mTracked = target);
				onTrackTarget(target);
			}
			mHandler.postDelayed(this, FRAME_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View overlay = getLayoutInflater().inflate(getResources().getIdentifier("ar_overlay", "layout", getPackageName()), null);
		setContentView(overlay);
		initilizeViews(overlay);
		onStartARLoading();
		mHandler.postDelayed(() -> {
			mLoaded = true;
			onFinishARLoading();
		}, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(mFrame, FRAME_MS);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mFrame);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void initilizeViews(View parent) {}

	public void onStartARLoading() {}

	public void onFinishARLoading() {}

	public void onTrackTarget(String targetName) {}

	public void onChangeTrackingTarget(String targetName) {}
}
