/*
 * Custom View that lays out and paints a string one character at a time, with inline <b>…</b> bold
 * spans, <indent>…</indent> left padding, \n line breaks, letter and line spacing, and Japanese
 * line-breaking rules. drawText works in two modes. While mDrawPosList is null it walks the
 * markup, decides where lines wrap, records one [x, y] baseline per placed character and returns
 * the text height. Once the list exists, drawing only replays those positions over the
 * tag-stripped string. onMeasure and onLayout call drawText without a canvas to size the view and
 * copy the height into its LayoutParams, and onDraw replays the cache. Each setter that affects
 * layout clears mDrawPosList, and the invalidate override rebuilds the Paint from the current
 * fields before every redraw.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.cytedex.takarazuka2013.utility.StringUtility;
import jp.co.welmedex.Scheduler.R;

/**
 * テキストにデコレーションをしたViewクラス
 * 
 * ＜フィールド＞ 
 * mString : 表示する文字列
 * mFontSize : フォントサイズ
 * mFontColor : フォントカラー
 * mLineSpaceRate : 行間の大きさをフォントサイズに対する割合で指定
 */
public class DecorationLabel extends View {

    // 情報保持変数
    private Paint mPaint = null; // 文字列描画用Paintインスタンス
    private String mString = null; // レンダリングすべき文字列
    private float mFontSize = 0;  // フォントサイズ
    private int mFontColor = Color.BLACK;  // フォントカラー
    private float mLineSpaceRate = 0.3f;  // 行間のスペース
    private float mLetterSpaceRate = 0.05f; // 字間のスペース
    /**
     * Pixel gap added after every character: the width of a full-width space times
     * mLetterSpaceRate, set in initPaint.
     */
    private float mLetterSpaceValue = 0.0f; // 字間のスペースの幅
    /**
     * Pixel width of one full-width space; drawText adds mLetterSpaceValue to it to get the
     * <indent> padding.
     */
    private float mIndentValue = 0.0f; // インデントの幅
    /**
     * Height from the last layout pass; drawText returns it unchanged while mDrawPosList is
     * cached, and adjustViewHeightFromContent copies it into LayoutParams.height.
     */
    private int mViewHeight = 0;
    
    /**
     * Markup matched literally at each position and never drawn. The replay pass removes the line
     * break and indent tags with replaceAll, which reads them as regular expressions, so they must
     * contain no regex metacharacters.
     */
    private String mStartBold = "<b>";
    private String mEndBold = "</b>";
    private String mStartIndent = "<indent>";
    private String mEndIndent = "</indent>";
    private String mLineBreak = "\n";
    
    /**
     * Width from the last onMeasure; a different width discards mDrawPosList so wrapping is
     * redone.
     */
    private int mViewWidth = 0;
    /**
     * When true every character is bold, whatever the <b> tags say.
     */
    private boolean mBold = false; // 文字列をボールドにするかどうか


    private Typeface mTypefaceNormal = null;
    private Typeface mTypefaceBold = null;

    /**
     * Pixel distance between baselines before line spacing is added; the first baseline sits at
     * this y.
     */
    private int mLineHeight = 0;  // 1行の高さ(相対値)
    /**
     * Display density, multiplied into the text size and the line height.
     */
    private float mScale = 0;  // dpi

    /**
     * Cached [x, y] baseline for each character placed by the layout pass, in string order,
     * without tags or line breaks; null means layout must be redone. The replay pass takes one
     * entry per non-bold-tag character of the stripped string, so both passes must skip exactly
     * the same characters.
     */
    public ArrayList<float[]> mDrawPosList = null; // 文字の位置リスト

    /**
     * コンストラクタ
     */
    public DecorationLabel(final Context context) {
        super(context);
        // Only init runs here, so mFontSize stays 0 and mString stays null until setTextSize and
        // setText are called; drawText returns 0 while the string is null.
        init();
    }

    /**
     * コンストラクタ
     */
    public DecorationLabel(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // 属性を取得
        final TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.DecorationLabel);

        // カラーを取得 指定がなければ黒
        mFontColor = typed.getColor(4, Color.BLACK);

        // 行間を取得
        mLineSpaceRate = typed.getFloat(1, 0.3f);

        // フォントサイズを取得
        mFontSize = typed.getFloat(5, 16.0f);

        // 表示するテキストを取得
        mString = typed.getString(2);

        // ボールドにするか否か
        mBold = typed.getBoolean(3, false);
        // Color, line spacing rate, font size (default 16, later scaled by density), text and bold
        // flag have all been copied into fields before the TypedArray is recycled.
        typed.recycle();

        // init runs after the attributes are read, because initPaint builds the Paint from
        // mFontColor and mFontSize.
        init();
    }

    /**
     * 初期化 Paintの初期化
     */
    private void init() {
        // ビューのキャッシュを有効化
        setDrawingCacheEnabled(true);

        // dpi
        mScale = getResources().getDisplayMetrics().density;

        // Both typefaces are kept so that letterWidth can tell bold from normal by comparing
        // references with mTypefaceBold.
        mTypefaceNormal = Typeface.defaultFromStyle(Typeface.NORMAL);
        mTypefaceBold = Typeface.defaultFromStyle(Typeface.BOLD);

        // Runs after mScale is set, because initPaint multiplies the text size and the line height
        // by it.
        initPaint();
    }

    @Override
    public void invalidate() {
        // Every redraw request rebuilds the Paint first, so the color, size and letter-spacing
        // rate are current before onDraw. setColor relies on this, since it only changes
        // mFontColor.
        initPaint();

        super.invalidate();
    }

    /**
     * 要求されたサイズを設定(暗黙的)
     * ここでビューの高さを決定する
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // get the measurements given to us
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // A new width drops the cached positions. With the same width they are kept, and drawText
        // then returns the cached mViewHeight without redoing layout.
        if (mViewWidth != width) {
            mViewWidth = width;
            mDrawPosList = null;
        }

        final int height = drawText(false, null);
        mViewHeight = height;

        // The height spec is ignored and the view is as tall as its laid-out text. For example,
        // two lines with mLineHeight 20 and rate 0.3 give 20, then 46, then 72, minus 20, which is
        // 52.
        setMeasuredDimension(width, height);
    }

    /**
     * ビューを再配置する時（setMeasuredDimension で決定した値からこのビュー自身の寸法を
     * 決定する）
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Normally onMeasure has already set mViewHeight; a zero height runs one more layout pass
        // before the value is copied into the LayoutParams.
        if (mViewHeight != 0) {
            adjustViewHeightFromContent();
        } else {
            final int height = drawText(false, null);
            mViewHeight = height;
            adjustViewHeightFromContent();
        }
    }
    
    /**
     * サイズが変更された時
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 描画
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Replays the positions when onMeasure has already built them; otherwise lays out and
        // draws in the same pass.
        drawText(true, canvas);
    }

    /**
     * 描画
     */
    private int drawText(boolean isDoDraw, final Canvas canvasIn) {
        // Returns the pixel height of the laid-out text. With isDoDraw false nothing is painted,
        // and only positions and height are computed.
        int resultViewHeight = 0; // 描画結果ビューの高さ
        float drawPosX = 0; // X軸描画位置
        // Y is a text baseline, so the first line starts one line height down.
        float drawPosY = mLineHeight; // Y軸描画位置
        boolean b_set = false; // <b>の処理をしたか否か
        // <indent> padding is one full-width space plus one letter gap.
        float lineStartPaddingInPixels = mIndentValue + mLetterSpaceValue;
        float padding = 0; // 行頭の字下げ幅

        // レンダリング文字列がnullの場合に処理を終了
        if (mString == null) {
            return 0;
        }
        
        Canvas canvas = null;
        if (canvasIn != null) {
            canvas = canvasIn;
        } else {
            // Nothing is painted on this throwaway canvas: the replay branch returns before
            // drawing when isDoDraw is false, and the layout branch checks isDoDraw before each
            // drawText call.
            canvas = new Canvas();
        }
        
        if (mDrawPosList != null) {
            if (!isDoDraw) {
                return mViewHeight;
            }

            // \nを削除
            String string_work = mString.replaceAll(mLineBreak, "");
            
            // indentタグを削除
            string_work = string_work.replaceAll(mStartIndent, "");
            string_work = string_work.replaceAll(mEndIndent, "");
            
            // 描画処理
            canvas.drawColor(Color.TRANSPARENT);
            // Once line breaks and indent tags are stripped, each remaining character outside a
            // <b> or </b> tag matches the next mDrawPosList entry. This holds because the layout
            // pass records exactly one position per such character, including leading spaces it
            // does not draw.
            int string_length = string_work.length();
            b_set = false; // <b>の処理をしたか否か
            int index = 0;
            Typeface set_typeface = null;

            for (int i = 0; i < string_length; i++) {
                final String substring_work = string_work.substring(i);
                if (substring_work.indexOf(mStartBold) == 0) {
                    // Jumps over the tag; the loop's i++ adds the final step.
                    i += mStartBold.length() - 1;
                    b_set = true; // <b>の処理をした
                } else if (substring_work.indexOf(mEndBold) == 0) {
                    i += mEndBold.length() - 1;
                    b_set = false;
                } else {
                    if (b_set || mBold) {
                        set_typeface = mTypefaceBold;
                        mPaint.setFakeBoldText(true);
                    } else {
                        set_typeface = mTypefaceNormal;
                        mPaint.setFakeBoldText(false);
                    }

                    mPaint.setTypeface(set_typeface);

                    // index walks mDrawPosList in step with the drawn characters.
                    float[] mark = mDrawPosList.get(index);
                    canvas.drawText(string_work.substring(i, i + 1),
                            mark[0],
                            mark[1],
                            mPaint);
                    
                    index++;
                }
            }

            return mViewHeight;
        } else {
            // Layout branch: a fresh list that this pass fills.
            mDrawPosList = new ArrayList<float[]>();
        }
        
        if (isDoDraw) {
            canvas.drawColor(Color.TRANSPARENT);
        }

        // 一行一行描画する
        for (int i = 0; i < mString.length(); i++) {
            // A tag is detected when the remaining text starts with it; the tag's characters are
            // consumed and no position is recorded.
            final String substring = mString.substring(i);
            if (substring.indexOf(mStartIndent) == 0) {
                i += mStartIndent.length() - 1;
                // The padding sets where wrapped lines restart and, through the clamp below, moves
                // x right on the current line if x is still left of it. </indent> sets the padding
                // to 0, but only later lines move back.
                padding = lineStartPaddingInPixels;
                continue;
            } else if (substring.indexOf(mEndIndent) == 0) {
                i += mEndIndent.length() - 1;
                padding = 0;
                continue;
            } else if (substring.indexOf(mStartBold) == 0) {
                i += mStartBold.length() - 1;
                b_set = true; // <b>の処理をした
                continue;
            } else if (substring.indexOf(mEndBold) == 0) {
                i += mEndBold.length() - 1;
                b_set = false;
                continue;
            }

            Typeface set_typeface = null;
            if (b_set || mBold) {
                set_typeface = mTypefaceBold;
                mPaint.setFakeBoldText(true);
            } else {
                set_typeface = mTypefaceNormal;
                mPaint.setFakeBoldText(false);
            }
            mPaint.setTypeface(set_typeface);

            if (drawPosX < padding) {
                drawPosX = padding;
            }

            // Last index at which a full line break can still start; this keeps the substring
            // below in bounds.
            final int indexLast = mString.length() - mLineBreak.length();

            if (i <= indexLast) {
                final String lineBreak = mString.substring(i,
                                                        i + mLineBreak.length());
                if (lineBreak.equals(mLineBreak)) {
                    // 改行されたので、描画する位置を リセットし、行の位置をセットする
                    if (drawPosX == padding) { //改行が連続している場合
                        // A break at the start of a line (a blank line or consecutive breaks)
                        // advances by the bare line height; otherwise spacing is added too, e.g.
                        // 20 against 26 with mLineHeight 20 and rate 0.3.
                        drawPosY += mLineHeight;
                    } else {
                        drawPosY += mLineHeight + (mLineHeight * mLineSpaceRate);
                    }

                    drawPosX = padding;
                    // Skips the rest of the break sequence; no position is recorded for it.
                    i += mLineBreak.length() - 1;
                    continue;
                }
            }
            
            // 文字列を取得する。
            String string_work = "";
            // The loop below gathers a run that must stay on one line: ASCII digits and letters
            // plus full-width parentheses, stopping at the first other character. For example, at
            // the start of "abc漢" the run is "abc".
            int charCount = 1;
            
            byte[] utf8_c = null;
            for (int j = i; j < mString.length(); j += charCount) {
                try {
                    // A one-byte UTF-8 encoding means an ASCII character.
                    utf8_c = mString.substring(j, j + charCount).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                if (utf8_c == null) {
                    break;
                }
                
                boolean isNotSplit = false;
                
                // 全角括弧は分割しない
                if (mString.substring(j, j + charCount).equals("（") || 
                        mString.substring(j, j + charCount).equals("）")) {
                    isNotSplit = true;
                }
                
                // ascii文字は分割しない
                if (!isNotSplit) {
                    if (utf8_c.length == 1) {
                        if ((0x30 <= utf8_c[0] && utf8_c[0] <= 0x39) || // 数字
                                (0x41 <= utf8_c[0] && utf8_c[0] <= 0x5A) || // 大文字
                                (0x61 <= utf8_c[0] && utf8_c[0] <= 0x7A)) { // 小文字
                            isNotSplit = true;
                        } else {
                            isNotSplit = false;
                        }
                    }
                }
                
                if (!isNotSplit) {
                    break;
                }
                
                string_work = string_work + mString.substring(j, j + charCount);            
            }
            
            // A character that cannot join a run, such as kana, kanji, punctuation or a space, is
            // handled alone.
            if (string_work.length() == 0) {
                string_work = mString.substring(i, i + 1);
            }

            // 文字列の幅を取得する。
            final float widthString = letterWidth(string_work, set_typeface)
                    + (mLetterSpaceValue * (string_work.length() - 1));
            
            // 行頭の空白は位置だけ記録する
            if (string_work.equals(" ") && drawPosX == padding) {
                // A space at the start of a line gets a position, which keeps the replay pass
                // aligned, but it is neither drawn nor moves x, so leading spaces collapse.
                float[] mark = new float[] { drawPosX, drawPosY };
                mDrawPosList.add(mark);
            } else { //テキストが次の行に飛び出すときは行移動する
                
                // The run's width is its measured width plus a gap between its characters; for
                // example, three 10px letters with a 1px gap give 32. If that overflows, i--
                // retries the same index on the next line. A run that starts at the padding is
                // placed even if it overflows, which stops endless retries.
                if (mViewWidth < drawPosX + widthString && drawPosX > padding) {
                    i--;
                    drawPosY += mLineHeight + (mLineHeight * mLineSpaceRate);
                    drawPosX = padding;
                    continue;
                }
                
                // タグを読み飛ばして次の文字を取得する。
                String dStr = null;
                // Lookahead: finds the first visible character after the run, skipping any tags
                // between them, and measures it with the typeface the tag selects. The bracket and
                // punctuation rules below use it.
                float dWidth = 0;
                int k = i;
                while (true) {
                    // <b>タグを判別する。
                    if (k < mString.length() - mStartBold.length() - string_work.length()
                            && mString.substring(string_work.length() + k,
                            mStartBold.length() + k + string_work.length()).equals(mStartBold)) 
                    {
                        // Reached only when the tag and one following character lie inside
                        // mString, which the bound on k ensures; that character is measured in
                        // bold.
                        dStr = mString.substring(mStartBold.length() + k
                                + string_work.length(),
                                mStartBold.length() + k + string_work.length()
                                        + 1);
                        dWidth = letterWidth(dStr, mTypefaceBold);
                        k += mStartBold.length();
                        continue;
                    }
                    
                    // </b>タグを判別する。
                    if (k < mString.length() - mEndBold.length() - string_work.length()
                            && mString.substring(string_work.length() + k,
                            mEndBold.length() + k + string_work.length()).equals(mEndBold)) 
                    {
                        dStr = mString.substring(mEndBold.length() + k
                                + string_work.length(),
                                mEndBold.length() + k + string_work.length() + 1);
                        dWidth = letterWidth(dStr, mTypefaceNormal);
                        k += mEndBold.length();
                        continue;
                    }
                
                    // <indent>タグを判別する。
                    if (k < mString.length() - mStartIndent.length() - string_work.length()
                            && mString.substring(string_work.length() + k,
                            mStartIndent.length() + k + string_work.length()).equals(mStartIndent))
                    {
                        // Indent tags are skipped without changing dWidth.
                        dStr = mString.substring(mStartIndent.length() + k
                                + string_work.length(),
                                mStartIndent.length() + k + string_work.length()
                                        + 1);
                        k += mStartIndent.length();
                        continue;
                    }
                    
                    // </indent>タグを判別する。
                    if (k < mString.length() - mEndIndent.length() - string_work.length()
                            && mString.substring(string_work.length() + k,
                            mEndIndent.length() + k + string_work.length()).equals(mEndIndent))
                    {
                        dStr = mString.substring(mEndIndent.length() + k
                                + string_work.length(),
                                mEndIndent.length() + k + string_work.length() + 1);
                        k += mEndIndent.length();
                        continue;
                    }
                    break;
                }

                // With no tag, the character right after the run is measured with the current
                // typeface. At the end of the string dStr stays null and dWidth stays 0.
                if (dStr == null && i < mString.length() - string_work.length()) {
                    dStr = mString.substring(string_work.length() + i,
                            string_work.length() + i + 1);
                    dWidth = letterWidth(dStr, set_typeface);
                }
                
                // 開き括弧の後が行末に収まらない場合は改行する。
                if (drawPosX > padding && (mViewWidth < drawPosX + widthString + dWidth + mLetterSpaceValue) && 
                        (string_work.equals("「") || 
                         string_work.equals("『") ||
                         string_work.equals("（") ||
                         string_work.equals("("))) 
                {
                    // An opening bracket that fits but leaves no room for the next character moves
                    // to the next line, so a line never ends on it.
                    i--;
                    drawPosY += mLineHeight + (mLineHeight * mLineSpaceRate);
                    drawPosX = padding;
                    continue;
                }

                // 次の文字が句読点・閉じ括弧で行末に収まらない場合は改行する。
                if (drawPosX > padding && mViewWidth < drawPosX + widthString + dWidth + mLetterSpaceValue) {
                    // When the next character is a comma, full stop, question mark or closing
                    // bracket that would not fit after this run, the run wraps with it, so that
                    // punctuation never starts a line. For example, width 100, x 80, run 10, next
                    // 10, gap 1 gives 101, which exceeds 100.
                    if ((mViewWidth < drawPosX + widthString + dWidth + mLetterSpaceValue) && 
                            dStr != null &&
                            (dStr.equals("、") || 
                             dStr.equals("，") ||
                             dStr.equals("。") ||
                             dStr.equals("？") ||
                             dStr.equals("」") ||
                             dStr.equals("』") || 
                             dStr.equals("）") ||
                             dStr.equals(")"))) {
                        i--;
                        drawPosY += mLineHeight + (mLineHeight * mLineSpaceRate);
                        drawPosX = padding;
                        continue;
                    }
                }

                // 文字列の描画
                if (string_work.length() == 1) {
                    if (isDoDraw) {
                        canvas.drawText(string_work, drawPosX, drawPosY, mPaint);
                    }
                    
                    float[] mark = new float[] { drawPosX, drawPosY };
                    mDrawPosList.add(mark);
                    drawPosX += widthString + mLetterSpaceValue;
                } else {
                    for (int j = 0; j < string_work.length(); j++) {
                        final String letter = string_work.substring(j, j + 1);
                        if (isDoDraw) {
                            canvas.drawText(letter, drawPosX, drawPosY, mPaint);
                        }

                        float[] mark = new float[] { drawPosX, drawPosY };
                        mDrawPosList.add(mark);
                        // Each letter of a run is placed and measured separately, followed by one
                        // gap.
                        drawPosX += letterWidth(letter, set_typeface) + mLetterSpaceValue;
                    }
                }

                // Skips the rest of the run; the loop's i++ moves past its last character.
                i += string_work.length() - 1;
            }
        }

        // 行の位置をセットする
        if (mString.length() > 0) {
            // Closing advance for the last line. Subtracting the first baseline leaves one line
            // height plus spacing per line when there are no blank lines; for example, one line at
            // height 20 and rate 0.3 gives 26. An empty string gives 0.
            drawPosY += mLineHeight + (mLineHeight * mLineSpaceRate);
        }

        // 描画されたテキストの高さを返す
        resultViewHeight = (int) (drawPosY - mLineHeight);

        return resultViewHeight;
    }

    /**
     * 現在のビューの高さをレイアウトパラメータに対して適応する。
     * コンテンツで決まるサイズが変化するため、これを変更時に本メソッドを呼び、高さを変更する。
     */
    public void adjustViewHeightFromContent() {
        // The view must already have LayoutParams. setLayoutParams requests a new layout, so it is
        // skipped when the height already matches, which keeps onLayout from repeating.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams.height != mViewHeight) {
            layoutParams.height = mViewHeight;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * 文字列 str をペイントしたときの論理幅を返す
     * FakeBoldの設定は呼び出し前の状態に戻す
     */
    private float letterWidth(String str, Typeface typeface) {
        // Fake bold is set from the typeface argument and restored afterwards, but the Paint's
        // typeface stays set to the argument.
        boolean lastFakeBoldText = mPaint.isFakeBoldText();

        mPaint.setFakeBoldText(typeface == mTypefaceBold);
        mPaint.setTypeface(typeface);

        float width = mPaint.measureText(str);

        mPaint.setFakeBoldText(lastFakeBoldText);
        return width;
    }
    
    /**
     * 行の高さを計算します。
     */
    private void calcLineHeight() {
        // Measures one space at the unscaled font size with the normal typeface, then scales by
        // density and truncates to whole pixels.
        mLineHeight = (int)(StringUtility.stringSize2(" ", mFontSize, mTypefaceNormal).height() * mScale);
    }

    /**
     * テキストを設定する。
     */
    public void setText(final String text) {
        mString = text;
        // Clearing the cache forces a full layout pass at the next measure, which requestLayout
        // schedules; invalidate rebuilds the Paint and redraws.
        mDrawPosList = null;
        
        invalidate();
        requestLayout();
    }

    /**
     * 行間を設定する。
     */
    public void setLineSpacing(final float spacing) {
        mLineSpaceRate = spacing;
        mDrawPosList = null;
        
        invalidate();
        requestLayout();
    }

    /**
     * 文字間を設定する。
     * @param spacing 文字間
     */
    public void setLetterSpacing(final float spacing) {
        mLetterSpaceRate = spacing;
        mDrawPosList = null;

        invalidate();
        requestLayout();
    }
    
    /**
     * フォントサイズをセットします。
     * @param size
     */
    public void setTextSize(final float size) {
        mFontSize = size;
        mDrawPosList = null;

        invalidate();
        requestLayout();
    }

    /**
     * フォントの太さをセットします。
     * @param bold
     */
    public void setBold(final boolean bold) {
        mBold = bold;
        mDrawPosList = null;

        invalidate();
        requestLayout();
    }

    /**
     * テキストの色を設定する。
     */
    public void setColor(final int color) {
        // Color does not change layout, so the cached positions are kept and only a redraw is
        // requested.
        mFontColor = color;
        
        invalidate();
    }

    /**
     * Paintを初期化する。
     */
    private void initPaint() {
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        mPaint.setColor(mFontColor);
        mPaint.setTextSize(mFontSize * mScale);

        // The letter-spacing rate is read again from PreferenceManager on every call, replacing
        // mLetterSpaceRate.
        mLetterSpaceRate = PreferenceManager.sharedManager().getLetterSpacingRate();
        // Line height depends on mFontSize and mScale, so it is recalculated here.
        calcLineHeight();
        
        // Gaps scale with the font; for example, a full-width space that measures 32px at rate
        // 0.05 gives 1.6px per letter.
        mLetterSpaceValue = letterWidth("　", mTypefaceNormal) * mLetterSpaceRate;
        
        mIndentValue = letterWidth("　", mTypefaceNormal);
    }
}
