/*
 * A TextView that, while auto-resize is on, shrinks its text size before each frame change until
 * the text fits on one line of its layout width. setFitTextSize reads the current paint size,
 * lowers it in small steps, and applies the result with setTextSize in pixels.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * ラベルをbounds内に収まるようにリサイズする!
 *
 */
public class ResizeTextView extends TextView {
	
	/** 
	 * 自動リサイズ有効フラグ
	 */
	private boolean mAutoResize = true;
	
	public ResizeTextView(Context context) {
		super(context);
	}
	
	public ResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setAutoResize(boolean isAutoResize) {
		mAutoResize = isAutoResize;
	}
	
	public boolean isAutoResize() {
		return mAutoResize;
	}
	
	/**
	 * 収まるようにサイズを調整する！
	 * 大きさを測って、レイアウトができる後に(setFrame)呼ぶ！
	 */
	public void setFitTextSize() {
		if (getLayout() != null) {

			Layout layout = getLayout();
			Resources mResources = getContext().getResources();
			
			// Converting with the PX unit returns the value as is, so this is the current paint
			// size in pixels.
			final float DEFAULT_TEXT_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, layout.getPaint()
					.getTextSize(), mResources.getDisplayMetrics());

			float textSize = DEFAULT_TEXT_SIZE;
			CharSequence text = getText();
			
			// 調整する！
			float w = layout.getWidth();
			final float STEP = 0.05f;
			// Each pass measures the whole text as a single line with the current paint and stops
			// once it is no wider than the layout; otherwise the paint shrinks by STEP.
			while (textSize > 0.1f) {
				float desiredWidth = Layout.getDesiredWidth(text, layout.getPaint());
				if (desiredWidth <= w) break;
				layout.getPaint().setTextSize(textSize);
				textSize -= STEP;
			}
			// 最小サイズまで縮めても収まらなければ元のサイズのままにする
			if (!(textSize > 0.1f)) {
				// Reached when the size has dropped to 0.1 and the text still does not fit, for
				// example with a zero-width layout.
				textSize = DEFAULT_TEXT_SIZE;
				layout.getPaint().setTextSize(DEFAULT_TEXT_SIZE);
			}
			// 変化あれば、変える
			if (DEFAULT_TEXT_SIZE != textSize) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}
	
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Runs before super.setFrame and uses the layout from the previous pass; before the first
		// layout, getLayout is null and nothing changes.
		if (mAutoResize) {
			setFitTextSize();
		}
		return super.setFrame(l, t, r, b);
	}

}
