/*
 * Custom view that places a string character by character and draws each character at a
 * precomputed position. calcDrawPos splits the text on spaces, wraps lines at the configured
 * width, treats "|" as a forced line break, keeps runs of ASCII letters and digits together, and
 * avoids starting a line with listed punctuation marks. It then shifts lines for the chosen
 * horizontal and vertical alignment. The positions are kept in mDrawPosList and the needed height
 * in mTextHeight; onMeasure and onLayout call it and size the view from that height, while onDraw
 * only reads the stored positions. Each stored RectF holds x, baseline y, width and line height in
 * left, top, right and bottom, not corner coordinates.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public class AnswerLabel extends View {
	/**
	 * Forced line break marker inside mString; calcDrawPos breaks on it and onDraw strips it, so
	 * it never gets a drawing position.
	 */
	private static final String dLinebreakCode = "|";
	private static final int dMaxLineNum = 7;
	
	public static final int kAlignmentV_Top = 1;
	public static final int kAlignmentV_Bottom = 2;
	public static final int kAlignmentV_Center = 3;

	public static final int kAlignmentH_Left = 1;
	public static final int kAlignmentH_Right = 2;
	public static final int kAlignmentH_Center = 3;
	public static final int kAlignmentH_StrictCenter = 4;

	/**
	 * Text to show; when null, onDraw draws nothing and calcDrawPos returns an empty list.
	 */
	public String mString = null;
	
	public int mTextColor = 0;
	public int mUnderBarTextColor = 0;

	/**
	 * Left indent in raw pixels, not scaled by density, applied to the first two lines only.
	 */
	public int mSpecificMargin = 55;

	/**
	 * Positions from the last calcDrawPos call, one per drawn character, in the same order onDraw
	 * walks the text.
	 */
	public ArrayList<RectF> mDrawPosList = null;
	public boolean mUnderBarTextHide = false;
	public boolean mShowUnderBar = false;
	
	// 文字サイズ
	public float mFontSize;
	
	// 文字の影
	public boolean mIsShading;
	
	// フォント指定
	public Typeface mFont;
	public Typeface mUnderBarFont;
	
	public boolean mNeedsMargin = false;
	
	// 水平方向整列方法
	public int mAlignmentCenterHorizontal = kAlignmentH_Left;
	
	// 垂直方向整列方法
	public int mAlignmentCenterVatical = kAlignmentV_Top;
	
	// 最大行数
	public int mMaxLineNum = dMaxLineNum;
	
	// 計算パターン用。テキスト領域の高さ
	public int mTextHeight = 0;
	
	// 計算パターン用。テキスト領域の幅
	public int mViewWidth = 254;
	
	
	/*
	 * private
	 */
	// 文字間隔
	private float mLetterSpaceRate = 0.0f;
	
	// 行間隔
	private float mLineSpaceRate = 0.3f;
	
	

	public AnswerLabel(Context context) {
		super(context);
		init();
	}
	
	public AnswerLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public AnswerLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The letter spacing rate is read from preferences only here, so a label keeps the rate it had
	 * when it was constructed.
	 */
	private void init() {
		mShowUnderBar = false;
		mNeedsMargin = false;

		mAlignmentCenterVatical = kAlignmentV_Top;
		mAlignmentCenterHorizontal = kAlignmentH_Left;
		
		calcLetterSpacing();
	}
	
	//============================================================
	//
	//============================================================
		
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// テキスト領域の高さが未計算の場合、描画位置を計算する。
		if (mTextHeight == 0) {
			// A height of 0 means positions are not computed yet; a null mString leaves it at 0,
			// so every measure pass recomputes.
			calcDrawPos();
		}
		
		// Width is fixed at 254 dp in pixels; the height is the stored text height, so text set
		// after a nonzero height is stored is not re-laid-out here.
		setMeasuredDimension((int) (254*getResources().getDisplayMetrics().density), mTextHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// 現在のmTextHeightを元に、Viewの高さを合わせる。
		if (changed && mTextHeight != 0) {
			// Recomputes once getHeight() reflects the laid-out size, which bottom and center
			// vertical alignment depend on, then resizes the view to the new text height.
			calcDrawPos();
			adjustViewHeightFromContent();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Relies on mDrawPosList from calcDrawPos holding at least one entry for each character
		// drawn below.
		if (mString == null) return;
	
		
		// 密度を取得
		float dnst = getResources().getDisplayMetrics().density;
		
		// 塗りつぶし色で塗りつぶす
		canvas.drawColor(Color.TRANSPARENT);
		
		// ペイントオブジェクトを作成
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(mFontSize*dnst);
		paint.setTypeface(mFont);
		
		
		// ストロークペイントオブジェクトを作成
		Paint strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(2.0f);
		
		
		// 文字列から改行コードを取り除き、空白で区切って配列に格納
		String[] splitedString = mString.replace(dLinebreakCode, "").split(" ");
		int charDrawIndex = 0;
		
		for (int i = 0; i < splitedString.length; i++) {
			String printSubstring;
			printSubstring = splitedString[i];
			if (i != (splitedString.length -1)) {
				printSubstring = printSubstring + " ";
			}
			
			for (int u = 0; u < printSubstring.length(); u++) {
				RectF cgRect = mDrawPosList.get(charDrawIndex);
				String printString = printSubstring.substring(u, u+1);
				
				
				paint.setColor(mTextColor);
					
				// left and top hold the x position and baseline y for this character.
				canvas.drawText(printString, cgRect.left, cgRect.top, paint);

				
				charDrawIndex++;
			}
		}
	}
	
	//**********************************************************************************************
	//
	//**********************************************************************************************
	
	// 文字間に入れるスペースの幅を計算
	private void calcLetterSpacing() {
		
		// calcDrawPos scales the width of an ideographic space by this rate to get the gap after
		// each character.
		mLetterSpaceRate  = PreferenceManager.sharedManager().getLetterSpacingRate();

	}
	
	/**
	 * 指定された文字列、フォントからそれぞれの文字がセットされている位置の配列を取得
	 * @return
	 */
	public ArrayList<RectF> calcDrawPos() {
		
		// 密度を取得
		float density = getResources().getDisplayMetrics().density;
		
		// barLength holds the start index and length of an under-bar range; it stays (0, 0), so
		// the range test below is never true and mFont is set for every word.
		Point barLength = new Point(0, 0);
		// -1 marks the letter gap as not yet measured, so it is measured once, with the font
		// chosen for the first word.
		float zenkakuSpaceWidth = -1.0f;
		float lineY = 0;
		float lineX = 0;
		ArrayList<RectF> drawPositionRects = new ArrayList<RectF>();
		ArrayList<RectF> drawAdjustRects = new ArrayList<RectF>();
		
		// The wrap width is mViewWidth dp converted to pixels, while lineX starts at
		// mSpecificMargin in raw pixels.
		float maxViewWidth = (float)mViewWidth*density;
		// Used only for bottom and center vertical alignment; before the first layout it is 0.
		float viewHeight = (float)this.getHeight();
		int nextInt = 0;
		float lineHeight = 0;
		
		// ペイントオブジェクトを作成し、フォントの設定を行う。
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(mFontSize*density);
		
		// 行頭に来てはいけない文字
		String[] PUNCTUATION = {"、", "。", "・", "?", "」", "）"};
		
		// 文字列を空白で区切って配列に格納
		String[] splitedString = null;
		if(mString != null) {
			splitedString = mString.split(" ");
			// nextInt makes the loop below run once when text is present; a null mString leaves
			// the list empty and lineHeight at 0.
			nextInt = 1;
	    }
		
		
		while (nextInt != 0) {
			
			// フォントのメトリクスを取得
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			
			float topToBaseline = fontMetrics.ascent;
			float baselineToBottom = fontMetrics.descent;
			float topToBotoom = baselineToBottom - topToBaseline;
			
			// Example: ascent -20 and descent 5 give 25 px, and the 0.3 spacing rate makes
			// lineHeight 32.5.
			lineHeight = topToBotoom * (mLineSpaceRate + 1.0f);
			
			lineX = mSpecificMargin;
			lineY = 0.0f;
			int lineNumIndex = 0;
			int drawedChar = 0;
			
			drawPositionRects.removeAll(drawPositionRects);
			
			for (int i = lineNumIndex; i < splitedString.length; i++) {
				
				String printSubstring = splitedString[i];
				if (i != (splitedString.length -1)) {
					printSubstring = printSubstring + " ";
				}
				
				// アンダーバーの描画領域内であった場合
				if (barLength.x <= drawedChar && drawedChar < (barLength.x + barLength.y)) {
					paint.setTypeface(mUnderBarFont);

				}
				else{
					paint.setTypeface(mFont);
				}

				if (zenkakuSpaceWidth == -1) {
					// Gap added after each character, e.g. an ideographic space of 20 px with a
					// rate of 0.1 gives 2 px.
					zenkakuSpaceWidth = paint.measureText("\u3000") * mLetterSpaceRate;
				}
				
				ArrayList<RectF> fontRectList = new ArrayList<RectF>();
				
				for (int u = 0; u < printSubstring.length(); u++) {
					
					// 引数で与えられた位置の文字が半角の場合
					// まとめて領域チェックを行うための文字列を格納
					String twoProcessString = "";
					int checkIndex = u;
					
					
					// 半角の分だけループで回す。以下のいずれかを満たさなければ終了
					// ・次の位置のデータがnullである場合
					// ・次の一文字が半角ではない場合
					while (checkIndex < printSubstring.length()) {
						byte[] word = null;
						try {
							// Collects a run starting at u of ASCII digits and letters (single
							// UTF-8 bytes in 48-57, 65-90 or 97-122) or full-width parentheses so
							// the run wraps as one unit; any other character ends the run.
							word = printSubstring.substring(checkIndex, checkIndex+1).getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						
						if (word == null) {
							break;
						}
						
						boolean isHankaku = false;
						if (printSubstring.substring(checkIndex, checkIndex+1).equals("（") || printSubstring.substring(checkIndex, checkIndex+1).equals("）")) {
							isHankaku = true;
						}
						
						// 数字、英字の半角文字の場合
						if (!isHankaku && word.length == 1) {
							if ((48 <= word[0] && word[0] <= 57) || (65 <= word[0] && word[0] <= 90) || (97 <= word[0] && word[0] <= 122)) {
								isHankaku = true;
							}
						}
						
						if (!isHankaku) {
							break;
						}
						twoProcessString = twoProcessString + printSubstring.substring(checkIndex, checkIndex+1);
						checkIndex++;
					}
					
					if (twoProcessString.length() == 0) {
						// A character outside such a run is placed on its own.
						twoProcessString = printSubstring.substring(u, u+1);
					}
					
					String printString = twoProcessString;
					
					// A space at the start of a line takes no width and gets a zero-width position.
					if (printString.equals(" ")  && lineX == (lineNumIndex < 2 ? mSpecificMargin : 0)) {
						// The zero-width entry keeps one position per space, so onDraw's index
						// stays aligned.
						fontRectList.add(new RectF(lineX, lineY-topToBaseline, 0, lineHeight));
						drawedChar++;
						continue;
					}
					
					// Width of the whole unit including the gaps between its characters, e.g. "ab"
					// at 10 px each with a 2 px gap gives 22.
					float charwidth = paint.measureText(printString) + ((printString.length()-1) * zenkakuSpaceWidth);
					
					// For the break marker, the next step moves to a new line, with the margin
					// only on the first two lines, and adds no position, matching onDraw's
					// marker-free text.
					boolean lineReturnFlag = printString.equalsIgnoreCase(dLinebreakCode);
					
					// 改行コードの場合は改行のみ行う
					if (lineReturnFlag) {
						lineX = (++lineNumIndex < 2) ? mSpecificMargin : 0;
						lineY += lineHeight;
						drawedChar++;
						continue;
					}
					
					// If the character after this unit is one of the listed punctuation marks and
					// the two together would not fit, the unit itself wraps so the mark does not
					// start a line. Example: width 508, lineX 480, unit 20 and mark 20 leave -12,
					// so it wraps.
					if (!lineReturnFlag && printString.length() + u < printSubstring.length()) {
						
						for (int i2 = 0; i2 < 6; i2++) {
							String nextPrintString = printSubstring.substring(printString.length()+u, (printString.length()+u)+1);
							// 次の文字が句読点であった場合
							if (nextPrintString.equalsIgnoreCase(PUNCTUATION[i2])) {
								// 枠よりも文字が行ってしまう場合
								if ((((maxViewWidth - lineX) - charwidth) - paint.measureText(nextPrintString)) <= 0) {
									lineReturnFlag = true;
								}
								break;
							}
						}
					}
					
					// 枠よりも文字が行ってしまう場合 または、次の句読点がはみ出す場合
					if (((maxViewWidth - lineX) - charwidth) <= 0.0 || lineReturnFlag) {
						// 1、2行目はマージンを設ける
						if (++lineNumIndex < 2) {
							lineX = mSpecificMargin;

						}
						else{
							lineX = 0;
						}
						// A unit that exactly fills the remaining width also wraps, since the test
						// is <= 0.
						lineY += lineHeight;
						
					}
					
					// 文字を追加
					if (printString.length() == 1) {
						// top is the baseline, lineY minus the negative ascent; right holds the
						// width and bottom the line height.
						RectF charRect = new RectF(lineX, lineY-topToBaseline, charwidth, lineHeight);
						fontRectList.add(charRect);
						lineX += charwidth + zenkakuSpaceWidth;
						drawedChar++;
						u++;
					}
					else{
						// 半角領域の分以下を処理する。
						for (int i2 = 0; i2 < printString.length(); i2++) {
							String hString = printString.substring(i2, i2+1);
							float hCharwidth = paint.measureText(hString);
							RectF cgRect = new RectF(lineX, lineY-topToBaseline, hCharwidth, lineHeight);
							fontRectList.add(cgRect);
							lineX += hCharwidth + zenkakuSpaceWidth;
							drawedChar++;
							u++;
						}
						
					}
					
					// Undoes one of the increments made while placing, so together with the for
					// loop's increment u moves past exactly the characters just placed.
					u--;
				}
				drawPositionRects.addAll(fontRectList);
			}
			
			nextInt = 0;
		}
		
		// 行ごとに水平方向の位置を調整
		float firstLineWidth = 0;
		float firstLineHeight = 0;
		float topY = 0;
		
		// Index of the first rect of the line being measured; a change in baseline marks the end
		// of a line.
		int recStartIndex = 0;
		
		// 描画領域を一つ一つ見て、同じ行であれば行の幅を加算する。
		// 次の行の文字の領域に入ったら、それまでの行の位置を調整する。
		for (int i = 0; i < drawPositionRects.size(); i++) {
			RectF cgRect = drawPositionRects.get(i);
			
			if (topY == 0) {
				topY = cgRect.top;
				// firstLineHeight starts at one line height and gains another at each new line,
				// ending as line count times lineHeight, e.g. 3 × 32.5 = 97.5.
				firstLineHeight = cgRect.bottom;
			}
			
			if (cgRect.top != topY) {
				
				firstLineHeight += cgRect.bottom;
				float rectXAdjust = 0;
				
				// 左詰め
				if (mAlignmentCenterHorizontal == kAlignmentH_Left) {
					rectXAdjust = 0;
				}
				// 中央
				else if (mAlignmentCenterHorizontal == kAlignmentH_Center) {
					// Centers the finished line using the sum of its glyph widths, which excludes
					// the letter gaps, e.g. width 508 and 300 of glyphs shifts it by 104.
					rectXAdjust = (maxViewWidth - firstLineWidth) / 2.0f;
				}
				// 厳密中央
				else if (mAlignmentCenterHorizontal == kAlignmentH_StrictCenter) {
					rectXAdjust = (firstLineWidth > lineX) ? firstLineWidth : lineX;
				}
				
				for (int i2 = recStartIndex; i2 < i; i2++) {
					RectF rect = drawPositionRects.get(i2);
					
					if (mAlignmentCenterHorizontal != kAlignmentH_StrictCenter) {
						rect.left += rectXAdjust;
						drawAdjustRects.add(rect);
					}
				}
				
				topY = cgRect.top;
				lineX = rectXAdjust;
				recStartIndex = i;
				firstLineWidth = 0;
				// Revisits this rect so its width starts the new line's sum.
				i--;
			}
			else{
				// right holds each character's width here.
				firstLineWidth += cgRect.right;
			}
			
		}
		
		// 最終行の調整を行う。
		
		// 左寄せの場合
		float w = 0;
		if (mAlignmentCenterHorizontal == kAlignmentH_Left) {
			w = 0;
		}
		// 中央の場合
		else if (mAlignmentCenterHorizontal == kAlignmentH_Center) {
			w = (maxViewWidth - firstLineWidth) / 2.0f;
		}
		// 厳密中央の場合
		else if (mAlignmentCenterHorizontal == kAlignmentH_StrictCenter) {
			w = (firstLineWidth > lineX) ? firstLineWidth : lineX;
		}
		
		// 最終行の文字の位置を調整する。
		for (int i = recStartIndex; i < drawPositionRects.size(); i++) {
			RectF rect = drawPositionRects.get(i);
			
			if (mAlignmentCenterHorizontal != kAlignmentH_StrictCenter) {
				rect.left += w;
				drawAdjustRects.add(rect);
			}
		}
		
		// 厳密中央の場合の追加調整
		if (mAlignmentCenterHorizontal == kAlignmentH_StrictCenter) {
			
			// In strict center mode every position moves by one shared offset, half of what
			// remains of the width after w, where w is the larger of the last line's width sum and
			// lineX.
			float xmString = (maxViewWidth - w) / 2.0f;
			
			for (int i = 0; i < drawPositionRects.size(); i++) {
				RectF rect = drawPositionRects.get(i);
				rect.left += xmString;
				drawAdjustRects.add(rect);
			}
		}
		
		float h = 0;
		
		// 下部に描画
		if (mAlignmentCenterVatical == kAlignmentV_Bottom) {
			// Bottom alignment, e.g. view height 200 minus 97.5 of text adds 102.5 to every
			// baseline.
			h = viewHeight - (firstLineHeight);
		}
		// 中央に描画
		else if (mAlignmentCenterVatical == kAlignmentV_Center) {
			h = (viewHeight - (firstLineHeight))/2.0f;
		}
		
		// 上部以外の場合、上下調整を行う
		if (mAlignmentCenterVatical != kAlignmentV_Top) {
			// drawAdjustRects holds the same RectF objects after the horizontal shift, so the list
			// is rebuilt from it with the vertical shift added.
			drawPositionRects.removeAll(drawPositionRects);
			
			for (int i = 0; i < drawAdjustRects.size(); i++) {
				RectF cgRect = drawAdjustRects.get(i);
				cgRect.top += h;
				
				drawPositionRects.add(cgRect);
			}
		}
		
		// 高さを更新
		// テキストを表示するのに最適な高さを保持しておく必要がある。
		mTextHeight = (int) (topY + lineHeight);
		
		// 配列を格納し、終了
		mDrawPosList = drawPositionRects;
		// The stored text height is the last line's unshifted baseline plus one line height, e.g.
		// baselines 20, 52.5 and 85 with lineHeight 32.5 give (int) 117.5 = 117.
		return drawPositionRects;
	}
	
	//**********************************************************************************************
	//
	//**********************************************************************************************
	
	/**
	 * Viewの高さを現在のテキスト表示領域の高さに合わせる。
	 * Viewの位置等の更新を行う。
	 */
	public void adjustViewHeightFromContent() {
		
		// Needs layout params, which the view has once it is added to a parent; setLayoutParams
		// then requests a new layout at the text height.
		ViewGroup.LayoutParams lParam = this.getLayoutParams();
		lParam.height = mTextHeight;
		
		this.setLayoutParams(lParam);
	}

}
