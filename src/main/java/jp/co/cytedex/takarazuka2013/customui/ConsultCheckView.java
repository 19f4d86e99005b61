/*
 * Turns a horizontal touch gesture into a level from 0 to 5 and reports it once the gesture ends.
 * On touch-down the current level is remembered, and each down and move maps the touch x to a
 * level band. On up or cancel the listener is called only if the level differs from the one at
 * touch-down. setLevel and getLevel read or write the level directly and never notify.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.EventListener;

import jp.co.welmedex.Scheduler.R;

/*
 * 満足度・気遣い度などの数値を入力するViewを実現
 */
public class ConsultCheckView extends LinearLayout {
	// なし
	public static final int kCheckLevel_None = 0;

	// １
	public static final int kCheckLevel_1 = 1;
	
	// ２
	public static final int kCheckLevel_2 = 2;
	
	// ３
	public static final int kCheckLevel_3 = 3;
	
	// ４
	public static final int kCheckLevel_4 = 4;
	
	// ５
	public static final int kCheckLevel_5 = 5;
	
	// プロパーティ
	private int			mCheckLevel;
	/**
	 * Level at touch-down, and after a notification, used to decide whether to notify.
	 */
	private int			mLastLevel;
	private boolean 	mInTouching;
	private OnChangeValueListener mListener;
	
	// コンストラクター
	public ConsultCheckView(Context context) {
		// Only the two-argument constructor inflates consult_check_view; this one leaves the view
		// empty.
		super(context);
	}
	
	// コンストラクター
	public ConsultCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.consult_check_view, null, false), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/*
	 * Public Method
	 */
	/**
	 * 数値の設定
	 * @param val
	 */
	public void setLevel(int val) {
		mCheckLevel = val;
	}
	
	/**
	 * 数値の取得
	 * @return
	 */
	public int getLevel() {
		return mCheckLevel;
	}
	
	/*
	 * Private Method
	 */
	/**
	 * タッチ位置
	 * @param pX
	 */
	private void touchingPosCheck(float pX) {
		int val;
		float w = this.getWidth();

		// Bands over width w: below a tenth gives 0, then fifths give 1 to 4, and the rest gives
		// 5. With w 500, x 40 gives 0, 150 gives 2 and 450 gives 5.
		if (pX < (w/10)) val = kCheckLevel_None;
		else if (pX < (w*1)/5) val = kCheckLevel_1;
		else if (pX < (w*2)/5) val = kCheckLevel_2;
		else if (pX < (w*3)/5) val = kCheckLevel_3;
		else if (pX < (w*4)/5) val = kCheckLevel_4;
		else val = kCheckLevel_5;
		
		if (val != mCheckLevel)
			setLevel(val);
	}

	/**
	 * レベルが変わってるかどうかの確認
	 */
	private void notifyDidChangeIfNeeds() {
		if (mLastLevel != mCheckLevel) {
			if (mListener != null) {
				mListener.onChangeLevel(this);
			}
			// Updating the baseline means a later end event without movement sends no second call.
			mLastLevel = mCheckLevel;
		}
	}
	
	/*
	 * Event
	 */
	private void touchesBegan(MotionEvent e) {
		mLastLevel = mCheckLevel;
		mInTouching = true;
		touchingPosCheck(e.getX());
	}
	
	private void touchesMoved(MotionEvent e) {
		if (mInTouching) {
			touchingPosCheck(e.getX());
		}
	}
	
	private void touchesEnd(MotionEvent e) {
		if (mInTouching) {
			notifyDidChangeIfNeeds();
		}
	}
	
	private void touchesCancelled(MotionEvent e) {
		if (mInTouching) {
			notifyDidChangeIfNeeds();
		}
	}

	/*
	 * Override
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			touchesBegan(event);
			break;
		case MotionEvent.ACTION_UP:
			touchesEnd(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			touchesCancelled(event);
			break;
		case MotionEvent.ACTION_MOVE:
			touchesMoved(event);
			break;
		}
		// Consuming every event, including ACTION_DOWN, keeps the gesture's MOVE and UP events
		// coming to this view.
		return true;
	}
	
	/*
	 * インターフェース
	 */	
	/*
	 * 値変更通知
	 */
	public interface OnChangeValueListener extends EventListener {
	    public void onChangeLevel(ConsultCheckView view);
	}
	
	/**
	 * 値のリスナー設定
	 * @param listener
	 */
	public void setOnChangeValueListener(OnChangeValueListener listener) {
		mListener = listener;
	}
}
