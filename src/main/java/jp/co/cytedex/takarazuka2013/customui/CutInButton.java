/*
 * A plain View carrying two public category ids that ignores any click listener and consumes every
 * touch without acting on it.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CutInButton extends View {
	public int category1Id;
	public int category2Id;
	
	public CutInButton(Context context) {
		super(context);
	}

	public CutInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CutInButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/*
	 * for disable click event listner.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
	}
	
	/*
	 * for disable click event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true absorbs touches so they don't reach views beneath.
		return true;
	}
}
