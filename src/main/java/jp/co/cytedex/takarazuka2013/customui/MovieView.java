/*
 * A full-size overlay that plays a video. The constructor inflates movie_view and keeps its
 * VideoView. showInViewGroup adds the overlay to a parent and runs a show animation, and playback
 * starts only when that animation ends. dismiss runs a closing animation that stops playback as it
 * starts; when it ends, the overlay is detached from the stored parent and the
 * OnMovieDismissListener is told. showInViewGroup must run before dismiss, because the dismiss
 * callback removes the view through the parent that showInViewGroup stored.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.EventListener;

import jp.co.welmedex.Scheduler.R;

public class MovieView extends RelativeLayout {

	/**
	 * Set as this view's tag in initViews.
	 */
	public static final String dTag = "MovieView";

	/**
	 * Parent given to showInViewGroup; cleared once the dismiss animation has removed this view
	 * from it.
	 */
	private ViewGroup mParentView;
	private VideoView mVideoView;
	private OnMovieDismissListener mListener;

	public MovieView(Context context, boolean isDummy, Activity activity) {
		super(context);
		initViews(isDummy, activity);
	}

	public void initViews(boolean isDummy, Activity parentActivity) {
		LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = factory.inflate(R.layout.movie_view, null, false);
		mVideoView = (VideoView) contentView.findViewById(R.id.videoView);

		// タッチを下のViewに通さない
		contentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so views under the overlay receive none.
				return true;
			}
		});
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setTag(dTag);
	}
	
	public void showInViewGroup(ViewGroup parentView) {
		mParentView = parentView;
		parentView.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// アニメーションをかけて出現させる
		Animation anim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.show_popup);
		anim.setAnimationListener(mShowAnimListener); 
		startAnimation(anim);
	}
	
	/**
	 * Called only from the end of the show animation, so the video starts once the overlay has
	 * finished appearing.
	 */
	private void playMovie() {
		mVideoView.requestFocus();
		mVideoView.start();
	}
	
	public void dismiss() {
		// アニメーションをかけて消去する
		Animation anim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.dismiss_popup);
		anim.setAnimationListener(mDismissAnimListener); 
		startAnimation(anim);
	}
	
	// 出現アニメーションが終わったら動画再生
	private Animation.AnimationListener mShowAnimListener = new Animation.AnimationListener() {		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {		
			playMovie();
		}
	};
	
	
	/**
	 * 消去アニメーション終了後に空いて外す
	 */
	private Animation.AnimationListener mDismissAnimListener = new Animation.AnimationListener() {		
		@Override
		public void onAnimationStart(Animation animation) {
			// 消去アニメーション開始時に再生を止める
			mVideoView.stopPlayback();
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {	
			// Uses the parent stored by showInViewGroup; if dismiss runs without it, mParentView
			// is null here and this call throws.
			mParentView.removeView(MovieView.this);
			mParentView = null;
			if (mListener != null) {
				// The listener is told only after the view has already been removed.
				mListener.onDismiss(MovieView.this);
			}
		}
	};
	
	public void setOnMovieDismissListener(OnMovieDismissListener listener) {
		mListener = listener;
	}
	
	public interface OnMovieDismissListener extends EventListener {
		public void onDismiss(MovieView view);
	}
}
