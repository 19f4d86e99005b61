// Stand-in for the Fan slide menu view: the main view slides aside to show the menu beneath it.
package com.deaux.fan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class FanView extends FrameLayout {

	public interface FanListener {
		void onFinishedCloseAnimation();
	}

	private View mMainView;
	private View mFanView;
	private boolean mOpen;
	private FanListener mListener;

	public FanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Inflates the menu, then the main view over it. */
	public void setViews(int mainLayoutId, int fanLayoutId) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mFanView = inflater.inflate(fanLayoutId, this, false);
		mMainView = inflater.inflate(mainLayoutId, this, false);
		mFanView.setVisibility(INVISIBLE);
		addView(mFanView);
		addView(mMainView);
	}

	public void setOnFanListener(FanListener listener) {
		mListener = listener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/** Opens the menu when closed, closes it when open; the state changes at once, the view slides after. */
	public void showMenu() {
		final boolean open = mOpen = !mOpen;
		if (open) mFanView.setVisibility(VISIBLE);
		float x = open ? Math.min(mFanView.getWidth(), getWidth() * 4 / 5) : 0;
		mMainView.animate().translationX(x).setDuration(300).withEndAction(() -> {
			if (open) return;
			mFanView.setVisibility(INVISIBLE);
			if (mListener != null) mListener.onFinishedCloseAnimation();
		});
	}
}
