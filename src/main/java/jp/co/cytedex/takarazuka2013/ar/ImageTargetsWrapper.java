/*
 * Shows an AR camera screen that, once a loading curtain has swept away, reacts to recognized
 * targets with a thumbnail that fades in. If tracking holds for a few seconds, it registers the
 * card or cover in the user's collection for purchasers, or shows a not-available toast to others.
 * Each tracking callback posts a TrackingRunnable to the Handler, and every run shares the session
 * fields trackingStartDate, shownToast, shownDialog and bitmap. resetAR clears those fields at
 * view setup, on destroy and when the tracked target changes. Registration lookups are cached per
 * collection item in collectionMap.
 */
package jp.co.cytedex.takarazuka2013.ar;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualcomm.QCARSamples.ImageTargets.DebugLog;
import com.qualcomm.QCARSamples.ImageTargets.ImageTargets;

import common.util.UtilBitmap;

import java.util.HashMap;
import java.util.Map;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class ImageTargetsWrapper extends ImageTargets
{
	private ImageView imageView = null;
	/**
	 * Thumbnail of the currently tracked item; it is decoded once per tracking session and
	 * recycled by resetAR.
	 */
	private Bitmap bitmap = null;

	
	private Handler handler = new Handler();
	
	/**
	 * Time the current tracking session began, in milliseconds; -1 means no session, so the next
	 * run starts the clock.
	 */
	private long trackingStartDate = -1;
	/**
	 * One-shot flags for the session: each keeps its toast or registration from repeating on every
	 * frame until resetAR clears it.
	 */
	private boolean shownToast = false;
	private boolean shownDialog = false;
	
	private View getDialogView = null;
	private ImageView curtainImageView = null;
	
	private boolean ready = false;
	
	/**
	 * Caches whether each item is already registered, keyed by the item as ARCollectionData
	 * compares it; resetAR leaves it alone, so a target seen again skips the database lookup.
	 */
	private Map<ARCollectionData, Boolean> collectionMap = new HashMap<ARCollectionData, Boolean>();
	
	@Override
	protected void onDestroy() {
		resetAR();	
		imageView = null;
		bitmap = null;
		handler = null;
		getDialogView = null;
		curtainImageView = null;
		collectionMap = null;
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsUtil.sendView("ImageTargetsWrapper", "AR機能画面");
	}
	
	@Override
	protected void initilizeViews(View parent) {
		imageView = (ImageView)parent.findViewById(R.id.imageview);
		parent.findViewById(R.id.scheduleBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(MainActivity.RESULT_BACKTOCALENDAR);
				finish();
			}
		});
		parent.findViewById(R.id.howtoBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getDialogView = findViewById(R.id.StampPaperV);
		curtainImageView = (ImageView) findViewById(R.id.curtainImageView);
		resetAR();
	}
	
	@Override
	public void onStartARLoading() {
		curtainImageView.setVisibility(View.VISIBLE);
		curtainImageView.clearAnimation();
		ready = false;
	}
	
	@Override
	public void onFinishARLoading() {
		if (curtainImageView != null) {
			// Scales the width from 1 to 0 while the height stays 1, pivoting on absolute pixels
			// at the right edge and vertical middle, so the curtain closes toward its right side.
			ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 1, curtainImageView.getWidth(), curtainImageView.getHeight() / 2);
			animation.setDuration(700);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					curtainImageView.setVisibility(View.GONE);
					ready = true;
				}
			});
			curtainImageView.startAnimation(animation);
		}
	}

	@Override
	public void onTrackTarget(String targetName) {
		
		if (ready == false) {
			return;
		}
		
		final View dialogView = getDialogView;
		if (dialogView != null && dialogView.getVisibility() == View.VISIBLE) {
			return;
		}
		final ARCollectionData data = ARCollectionManager.getInstance().getAvailableData(targetName);
		if (data == null) {
			return;
		}
		handler.post(new TrackingRunnable(data));
		return;
	}
	
	@Override
	public void onChangeTrackingTarget(String targetName) {
		// Posted rather than run directly, so the reset queues after any TrackingRunnable already
		// posted for the old target.
		handler.post(new Runnable() {
			@Override
			public void run() {
				resetAR();
			}
		});
	}
	
	private void resetAR() {
		trackingStartDate = -1;
		shownToast = false;
		shownDialog = false;
		if (imageView != null) {
			imageView.setImageBitmap(null);
			imageView.setVisibility(View.GONE);
			imageView.setAlpha(0);
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	private class TrackingRunnable implements Runnable {
		
		private final ARCollectionData data;

		TrackingRunnable(final ARCollectionData data) {
			this.data = data;
		}
		
		@Override
		public void run() {
			// onDestroy sets handler to null, so runs still queued after destroy return here.
			if (handler == null) {
				return;
			}
			boolean isRegistered = false;
			if (trackingStartDate == -1) {
				trackingStartDate = System.currentTimeMillis();
			}
			
			// For a file name abc this gives abc_thumb, loaded from card/abc_thumb.jpg or
			// art/abc_thumb.jpg.
			final String targetName = String.format("%s_thumb", data.getFileName());
			final String imagePath;
			final String failedText;
			if (data.isCard()) {
				imagePath = String.format("card/%s.jpg", targetName);
				failedText = getResources().getString(R.string.IDS_MSG_CARD_AR_NOT_AVAILABLE);
				
				if (collectionMap.containsKey(data)){
					isRegistered = collectionMap.get(data);
					DebugLog.LOGD("containsKey");
				} else {
					isRegistered = DatabaseManager.getInstance().isRegisteredMyCard(data.getCollectionNo());
					collectionMap.put(data, isRegistered);
					DebugLog.LOGD("putKey");
				}
			} else {
				imagePath = String.format("art/%s.jpg", targetName);
				failedText = getResources().getString(R.string.IDS_MSG_COVER_AR_NOT_AVAILABLE);
				
				if (collectionMap.containsKey(data)){
					isRegistered = collectionMap.get(data);
					DebugLog.LOGD("containsKey");
				} else {
					isRegistered = DatabaseManager.getInstance().isRegisteredMyCover(data.getCollectionNo());
					collectionMap.put(data, isRegistered);
					DebugLog.LOGD("putKey");
				}
			}
			
			if (imageView != null) {
				// The bitmap is decoded only on the first run of a session and reused after that;
				// if decoding fails, the run returns before any timing step, so nothing is shown.
				if (bitmap == null) {
					bitmap = UtilBitmap.createBmpFromAsset(getResources(), imagePath, null);
					if (bitmap == null) {
						DebugLog.LOGE("failed to create bitmap : " + imagePath);
						return;
					}
				}
				imageView.setImageBitmap(bitmap);
			}
			
			long elapsed = System.currentTimeMillis() - trackingStartDate;
			
			// show after 1s, then fade in over 2s
			if (elapsed > 1000) {
				imageView.setVisibility(View.VISIBLE);
				if (elapsed > 1500) {
					// Alpha grows linearly from 1.5 s: at 2.5 s elapsed, timeRate is 0.5 and alpha
					// is 127, and from 3.5 s it stays at 255.
					double timeRate = (elapsed - 1500) / 2000.0;
					int newAlpha = (int) (255 * Math.min(1.0, timeRate));
					imageView.setAlpha(newAlpha);
				}
			}
			
			if (elapsed > 3500) {
				if (data.isSample()) {
				} else {
					if (DataManager.sharedInstance().isPurchase(getApplicationContext())) {
						if (!shownDialog) {
							// Set before registering, so a session tries at most once, even when
							// registration fails.
							shownDialog = true;
							String text = "";
							boolean isSuccess = false;
							if (data.isCard()) {
								text = getResources().getString(R.string.IDS_MSG_CARD_AR_GET);
								if (!isRegistered) {
									boolean ret = DatabaseManager.getInstance().registMyCard(data.getCollectionNo());
									isSuccess = ret;
									if (ret) {
										collectionMap.put(data, true);
									}
								}
							} else {
								text = getResources().getString(R.string.IDS_MSG_COVER_AR_GET);
								if (!isRegistered) {
									boolean ret = DatabaseManager.getInstance().registMyCover(data.getCollectionNo());
									isSuccess = ret;
									if (ret) {
										collectionMap.put(data, true);
									}
								}
							}
							// The success toast appears only when this run newly registered the
							// item; an item that was already registered gets no message.
							if (isSuccess) {
								Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						if (!isRegistered) {
							if (!shownToast) {
								shownToast = true;
								Toast.makeText(getApplicationContext(), failedText, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
	}
}
