/*
 * View that draws one line of text rotated 90 degrees with an anti-aliased serif Paint built from
 * the size and color set through the setters; each setter stores its value and calls invalidate,
 * so onDraw repaints with it.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cytedex.takarazuka2013.utility.StringUtility;

public class VerticalEnTextView extends View {

	
	float mTextSize = 30f;
	int mColor = Color.BLACK;
	String mText;

	public VerticalEnTextView(Context context) {
		super(context);
	}

	public VerticalEnTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalEnTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	
	
	
	/**
	 * テキストの設定
	 * @param text
	 */
	public void setText(String text){
		mText = text;
		
		invalidate();
	}
	
	/**
	 * 文字色の設定
	 * @param color
	 */
	public void setTextColor(int color){
		mColor = color;
		
		invalidate();
	}
	
	/**
	 * 文字サイズの設定
	 * @param textSize
	 */
	public void setTextSize(float textSize){
		mTextSize = textSize;
		
		invalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		
		// テキストがない場合
		if (mText == null){
			return;
		}
		
		// Paintオブジェクト作成
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mColor);
		paint.setTextSize(mTextSize);
		paint.setTypeface(Typeface.SERIF);
		
		
		// viewのサイズを取得
		int w = getWidth();
		int h = getHeight();
		
		// フォントのサイズ情報を取得
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		
		// フォントの高さを取得
		float fontHeight = StringUtility.fontHeight(fontMetrics);
	
			// The baseline sits |ascent| below the top of a fontHeight band centered in h, and
			// adjx centers the measured width in w, e.g. w 100 and text width 60 give 20.
			float adjy = Math.abs(fontMetrics.ascent) + ((float)h - fontHeight) / 2f;
			float adjx = (float)w - paint.measureText(mText);
			adjx /= 2f;
			
			// 回転の情報を設定
			float rot = 90f;
		    // Rotating about the center turns the centered line so it runs top to bottom through
		    // the middle.
		    canvas.rotate(rot, (float)w / 2f, (float)h / 2f);
		
			// コンテンツ自体をレンダリング
			canvas.drawText(mText, adjx, adjy, paint);
	}
}
