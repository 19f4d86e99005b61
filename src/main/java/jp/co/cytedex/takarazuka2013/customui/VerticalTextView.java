/*
 * TextView subclass that draws its text in vertical columns. onDraw splits the text at newlines,
 * breaks each line into columns that fit the view height with sizeToFitWithString and measures
 * each with sizeWithString. It then draws character by character, with columns placed right to
 * left. Both measuring and drawing step by adjustHeight, which trims 20% off each character's
 * height, so stacked characters sit closer together than their measured size.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cytedex.takarazuka2013.utility.StringUtility;

/**
 * TextViewの縦書きカスタマイズ
 * 
 *
 */
public class VerticalTextView extends TextView {
	
	/**
	 * Fraction of each character's height removed by adjustHeight, e.g. 20 px becomes 16 px.
	 */
	private static final float dAdjustValue = 0.2f; //20%
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public VerticalTextView(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * View描画時処理
	 * @param canvas
	 */
	@Override
	public void onDraw(Canvas canvas){
		String[] lines = getText().toString().split("\n");
		List<String> items = new ArrayList<String>();
		List<RectF> sizes = new ArrayList<RectF>();
		
		float width = 0;
		
		for (int i = 0; i < lines.length; i++){
			List<String> lineItems = sizeToFitWithString(lines[i], getHeight());
			
			for (int j = 0; j < lineItems.size(); j++){
				String item = lineItems.get(j);
				RectF size = sizeWithString(item);
				
				sizes.add(size);
				items.add(item);
				
				width += size.width();
			}
		}
		
		RectF maxSize = null;
		
		for (int i = 0; i < sizes.size(); i++){
			if (maxSize == null){
				maxSize = sizes.get(i);
				
			} else if (maxSize.height() < sizes.get(i).height()){
				maxSize = sizes.get(i);
			}
		}
	
		// Half the unused width, which centers the group of columns; e.g. width 200 with columns
		// totalling 120 leaves 40, so the first column's right edge is at 160.
		float remainderWidth = (getWidth() - width) / 2;
		
		float drawPointX = getWidth() - remainderWidth;
		float drawPointY = 0;
		
		int nColor = getTextColors().getDefaultColor();
		
		for (int i = 0; i < items.size(); i++){
			String item = items.get(i);
			RectF size = sizes.get(i);
			
			// Every column starts at the same Y, derived from the tallest column, so column tops
			// line up.
			drawPointY = (getHeight() - maxSize.height()) / 2;
			
			for (int j = 0; j < item.length(); j++){
				String jText = item.substring(j, j + 1);
				
				RectF jSize = StringUtility.stringSize(jText, getTextSize());
				// Each character is centered horizontally inside its column's width.
				float jdrawPointX = (drawPointX - size.width()) + (size.width() - jSize.width()) / 2;
				
				StringUtility.drawText(canvas, jText, getTextSize(), nColor, (int)jdrawPointX, (int)drawPointY, (int)jSize.width(), (int)jSize.height(), 0);
				
				drawPointY += adjustHeight(jSize.height());
			}
			
			drawPointX -= size.width();
		}
	}
	
	/**
	 * 指定された枠に収まるような文字に分解
	 * @param str
	 * @param nLayoutHeight
	 * @return
	 */
	private List<String> sizeToFitWithString(String str, int nLayoutHeight){
		List<String> items = new ArrayList<String>();
		
		// Tries prefixes from the whole string downward; the first whose stacked height fits
		// becomes a column, and the rest is split recursively. E.g. five characters of adjusted
		// height 16 in a height of 50 give a 3-character column (48), then one of 2. A single
		// character is taken even if too tall, and an empty line yields one empty column.
		for (int i = str.length(); i >= 0; i--){
			String substr = str.substring(0, i);
			RectF rect = sizeWithString(substr);
			
			if (rect.height() <= nLayoutHeight || i <= 1){
				items.add(substr);
				
				if (i < str.length()){
					String leftStr = str.substring(i, str.length());
					
					List<String> leftItems = sizeToFitWithString(leftStr, nLayoutHeight);
					
					for (int j = 0; j < leftItems.size(); j++){
						items.add(leftItems.get(j));
					}
				}
				
				break;
			}
		}
		
		return items;
	}
	
	/**
	 * 文字列の大きさを取得
	 * @param str
	 * @return
	 */
	private RectF sizeWithString(String str){
		float width = 0;
		float height = 0;
		
		// 1文字ずつ大きさを計算
		for (int i = 0; i < str.length(); i++){
			String item = str.substring(i, i + 1);
			
			RectF size = StringUtility.stringSize(item, getTextSize());
			// Height is the sum of the adjusted character heights; width is that of the widest
			// character.
			height += adjustHeight(size.height());
			
			if (width < size.width()){
				width = size.width();
			}
		}
		
		return new RectF(0, 0, width, height);
	}
	
	/**
	 * 文字の高さを詰めて修正を行う
	 * @return
	 */
	private float adjustHeight(float nHeight){
		return nHeight - (nHeight * dAdjustValue);
	}
}
