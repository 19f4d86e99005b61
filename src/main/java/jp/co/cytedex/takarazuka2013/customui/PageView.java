/*
 * A page that is added to a parent ViewGroup and later removed, each time optionally with a slide
 * animation, and reports both moments to a PageListener. mIsAnimating is true for the length of an
 * animation, and dismiss does nothing while it is set, so a page cannot be dismissed mid-slide. A
 * back-key release passed to the two-argument dispatchKeyEvent triggers an animated dismiss from
 * the given parent. Subclasses can override the save and restore hooks, and can reach the hosting
 * Activity through a ParentLayout.OnGetActivityListener.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.EventListener;

import jp.co.cytedex.takarazuka2013.fragment.ParentLayout;
import jp.co.welmedex.Scheduler.R;

/**
 * ページの表示用View!
 * 表示時、および消す時にアニメーションをつける。
 *
 */
public class PageView extends LinearLayout {

	private PageListener mListener;
	/**
	 * Parent stored by an animated dismiss so that the dismiss animation's end can remove this
	 * view from it; cleared at the end of either animation.
	 */
	private ViewGroup mParentView;
    protected ParentLayout.OnGetActivityListener mGetActivityListener;

	
	/**
	 * True from the start of a show or dismiss animation until its end callback; read by dismiss
	 * and isAnimating.
	 */
	private boolean mIsAnimating;
	
	public PageView(Context context) {
		super(context);
	}
	
	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 表示する時のAnimationListener
	 */
	private Animation.AnimationListener mShowListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the flag here is what lets a later dismiss run.
			mIsAnimating = false;
			mParentView = null;
			showListener();
		}
	};
	
	/**
	 * 消す時のAnimationListener
	 */
	private Animation.AnimationListener mDismissListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			mIsAnimating = false;
			if (mParentView != null) {
				mParentView.removeView(PageView.this);
			}
			// The listener is notified after the view is removed and before the parent reference
			// is dropped.
			dismissListener();
			mParentView = null;
		}
	};
	
	public void showInViewGroup(ViewGroup parentView, boolean doAnimate) {		
		parentView.addView(this, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Without animation the page counts as shown at once, and onShow fires before this method
		// returns.
		if (doAnimate) {
			mIsAnimating = true;
			Animation anim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.slide_in_from_left);
			anim.setAnimationListener(mShowListener); 
			startAnimation(anim);
		} else {
			mIsAnimating = false;
			showListener();			
		}
	}
	
	public void dismiss(ViewGroup parentView, boolean doAnimate) {
		// While a show or dismiss animation is running, this call is a no-op and no notification
		// follows from it.
		if (mIsAnimating) {
			return;
		}
		if (doAnimate) {
			mParentView = parentView;
			mIsAnimating = true;
			Animation anim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.slide_out_to_left);
			if (anim != null) {
				anim.setAnimationListener(mDismissListener); 
				startAnimation(anim);
			}
			
		} else {
			mIsAnimating = false;
			// Without animation the view is removed at once, and onDismiss fires before return.
			parentView.removeView(this);
			dismissListener();
		}
	}
	
	public boolean isAnimating() {
		return mIsAnimating;
	}
	
	public void setPageListener(PageListener l) {
		mListener = l;
	}

        protected Activity getActivity(){
                Activity activity = null;
                if (mGetActivityListener!=null){
                      activity = mGetActivityListener.onGetActivity();
                }
                // Null when no OnGetActivityListener has been set, or after releaseData.
                return activity;
        }

        public void setOnGetActivityListener(ParentLayout.OnGetActivityListener value){
                mGetActivityListener = value;
        }

	/**
	 * Only ACTION_UP of the back key is handled here; its down event and all other keys go through
	 * the normal dispatch. It returns true even when dismiss is ignored because an animation is
	 * running, so the back release is consumed either way.
	 */
	public boolean dispatchKeyEvent(KeyEvent event, ViewGroup parent) {
		if (event.getAction()==KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss(parent, true);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * views should be overrided
	 * @param bundle
	 */
	public void onRestoreInstanceState(Bundle bundle) {
		
	}
	
	/**
	 * views should be overrided
	 * @param bundle
	 */
	public Bundle onSaveInstanceState(Bundle bundle) {
		// By default returns the given bundle unchanged.
		return bundle;
	}
	
	public void releaseData() {
		// After this, show and dismiss produce no onShow or onDismiss calls, because mListener is
		// null.
		mListener = null;
                mGetActivityListener = null;
		mParentView = null;
		mShowListener = null;
		mDismissListener = null;
	}
	
	/**
	 * Showされたときに通知する
	 */
	private void showListener() {
		if (mListener != null) {
			mListener.onShow(this);
		}
	}
	/**
	 * Dismissされたときに通知する
	 */
	private void dismissListener() {
		if (mListener != null) {
			mListener.onDismiss(this);
		}
	}
	
	/**
	 * pushで表示されたページがShow・Dismissされたときに通知する
	 */
	public interface PageListener extends EventListener {
		public void onShow(PageView page);
		public void onDismiss(PageView page);
	}
}
