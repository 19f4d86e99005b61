/*
 * Measures, wraps, truncates and draws multi-line text with android.graphics.Paint, splitting
 * lines only on "\n". countStringLines and stringLine are the primitives that stringSize2,
 * reduceString and drawText use to walk the lines, and each line is given fontHeight pixels.
 * reduceString chains autoInsertLineBreakString and stringSize2 to fit text into a box, and
 * drawText lays the lines out as a block centered vertically in a box. A fresh anti-aliased Paint
 * is created per call; none is shared.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

public class StringUtility {

    /**
     * drawText left-aligns at x for any align value other than TEXTALIGN_CENTER, so TEXTALIGN_LEFT
     * is only one of many values with that effect.
     */
    public static final int TEXTALIGN_CENTER = 0;
    public static final int TEXTALIGN_LEFT = 1;

    /**
     * フォントの高さを計算
     * @param fontMetrics フォントメトリクス
     * @return フォントの高さ
     */
    public static float fontHeight(Paint.FontMetrics fontMetrics) {
        // ascent is negative above the baseline, so the absolute values are added; for example,
        // ascent -28 and descent 7 give 35.
        return Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
    }

    /**
     * フォントの高さを計算
     * @param fontSize フォントサイズ
     * @return フォントの高さ
     */
    public static float fontHeight(float fontSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);

        return fontHeight(paint.getFontMetrics());
    }

    /**
     * 改行コードで区切った文字列の描画サイズを計算（改行の自動挿入はしない）
     * @param text 対象の文字列
     * @param fontSize  フォントサイズ
     * @return RectF 幅と高さ
     */
    public static RectF stringSize(String text, float fontSize) {
        float height = 0;
        float width = 0;
        float fontHeight = 0;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);

        float w = 0;

        Paint.FontMetrics fm = paint.getFontMetrics();
        fontHeight = fontHeight(fm);

        // Height starts at one line, so text with no newline, including "", is one line tall; each
        // "\n" adds another line.
        height = fontHeight;

        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            if (s.equals("\n")) {
                height += fontHeight;

                width = (width < w) ? w : width;
                w = 0;
            } else {
                // Width is the sum of per-character measurements, which can differ from measuring
                // the whole line at once. For example, "ab\nc" gives 2 * fontHeight high and
                // max(w(a)+w(b), w(c)) wide.
                w += paint.measureText(s);
            }

        }
        // The last line has no trailing "\n", so its width is compared after the loop.
        width = (width < w) ? w : width;

        return new RectF(0, 0, width, height);

    }

    /**
     * デフォルトフォントで文字列の描画サイズを計算
     * @param text    計算対象の文字列
     * @param fontSize フォントサイズ
     * @return 計算結果　RectFで返却
     */
    public static RectF stringSize2(String text, float fontSize) {
        return stringSize2(text, fontSize, Typeface.DEFAULT);
    }

    /**
     * 文字列の描画サイズを計算
     * @param text    計算対象の文字列
     * @param fontSize フォントサイズ
     * @param fontFamily フォント
     * @return 計算結果　RectFで返却
     */
    public static RectF stringSize2(String text, float fontSize, Typeface fontFamily) {
        float height = 0;
        float width = 0;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setTypeface(fontFamily);

        float w = 0;
        float fontHeight = fontHeight(paint.getFontMetrics());

        // A null text gives 0 lines, so the method returns a 0-by-0 rectangle without calling
        // stringLine.
        int lineCount = countStringLines(text);

        String s = "";
        for (int i = 0; i < lineCount; i++) {
            s = stringLine(text, i);
            if (s.equals("")) {
                // An empty line is measured as one space, so blank lines still count toward the
                // width.
                s = " ";
            }

            w = paint.measureText(s);

            width = width < w ? w : width;
            // Height is lineCount * fontHeight, so "a\n" counts as two lines tall.
            height += fontHeight;
        }

        return new RectF(0, 0, width, height);
    }

    /**
     * 
     * 指定されたテキストを、指定された引数のサイズ（ピクセル）で改行を挿入し、返す
     * 
     * @param text 	挿入されるテキスト
     * @param fontSize テキストのフォントサイズ
     * @param width 	幅（ピクセル）
     * 
     * @return	StringType	改行された文章
     * 
     */
    public static String autoInsertLineBreakString(String text, int fontSize, int width) {
        String returnString = "";
        float currentSize = 0;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);

        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            float w = paint.measureText(s);

            if (s.equals("\n")) {
                returnString = returnString + s;
                // An existing "\n" is kept and restarts the width count for the new line.
                currentSize = 0;
            } else {
                currentSize += w;

                // 1文字だけで幅を超える場合は改行せずにその文字を置く
                if (width < currentSize && w < currentSize) {
                    // w < currentSize means the line already held other characters. With width 100
                    // and 40-pixel characters, a and b fill 80 and c would reach 120, so a break
                    // is inserted and i-- makes the loop handle c again at the start of the new
                    // line.
                    returnString = returnString + "\n";
                    i--;

                    currentSize = 0;
                } else {
                    returnString = returnString + s;
                }
            }
        }

        return returnString;
    }

    /**
     * 文字列の行数を数える
     */
    public static int countStringLines(String text) {
        if (text == null) return 0;

        int lineCount = 0;

        String s = "";

        for (int i = 0; i < text.length(); i++) {
            s = text.substring(i, i + 1);
            if (s.equals("\n")) lineCount++;
        }

        // The result is the newline count plus one: "" gives 1, "a\n" gives 2, "a\nb" gives 2, and
        // null gives 0.
        lineCount++;

        return lineCount;
    }

    /**
     * 
     * 改行つきで送られた文字から一つのラインのみを抜き出して返す
     * 
     * @param text			抜き出し元のテキスト
     * @param lineIndex	抜き出すライン数
     * 
     * @return 抜き出したテキスト、見つからない場合は空文字
     * 
     */
    public static String stringLine(String text, int lineIndex) {
        int lineCount = 0;
        String lineString = null;
        String s = "";

        for (int i = 0; i < text.length(); i++) {
            s = text.substring(i, i + 1);
            if (s.equals("\n")) {
                if (lineCount == lineIndex && lineString == null) {
                    // A "\n" reached on the target line with nothing collected means that line is
                    // empty, so "" is returned instead of null.
                    lineString = "";
                }
                lineCount++;

                // The loop stops as soon as it passes the target line, so later text is never
                // scanned.
                if (lineIndex < lineCount) break;
            } else {
                if (lineCount == lineIndex) {
                    if (lineString == null) {
                        lineString = s;
                    } else {
                        lineString = lineString + s;
                    }
                }
            }
        }

        if (lineString == null && lineCount >= 0) {
            // A target past the last line leaves lineString null and gives "". For example,
            // "ab\n\ncd" gives "ab", "", "cd" for indexes 0 to 2, and "" for index 5.
            lineString = "";
        }
        return lineString;
    }

    /**
     * 枠に収まるように文章を切る
     * @param string 対象の文字列
     * @param fontSize 文字の大きさ
     * @param width 枠の幅
     * @param height 枠の　高さ
     * @return 　切られた文字列
     */
    public static String reduceString(String string, int fontSize, int width, int height) {

        // Wrapping first means the height check sees the line count after the automatic breaks.
        String translatedString = autoInsertLineBreakString(string, fontSize, width);
        float _fontHeight = fontHeight(fontSize);
        RectF ng = stringSize2(translatedString, fontSize);
        // dh is how many pixels the wrapped text overflows the box; when it is zero or less, the
        // wrapped text is returned unchanged.
        float dh = ng.height() - height;

        String a = "";
        boolean flag = false;

        if (0 < dh) {
            float liness = dh / _fontHeight;
            if (Math.floor(liness) < liness) {
                // Rounds up to whole lines. With fontHeight 20, a box 50 high and 4 wrapped lines
                // (80 high), dh is 30 and gives 1.5, so 2 lines are dropped and 2 are kept.
                liness = (float) Math.floor(liness) + 1;
            }

            int lineCount = countStringLines(translatedString);

            float _liness = liness;
            // Keeps the first lineCount minus liness lines, joined by "\n". If that number is zero
            // or less, a stays "" and the pass below turns it into "...".
            for (int i = 0; i < lineCount - (int) _liness; i++) {
                a = a + stringLine(translatedString, i);
                if (i != (lineCount - (int) _liness) - 1) a = a + "\n";
            }

            flag = true;
            translatedString = a;
            a = "";
        }

        if (flag == true) {
            int lineCount = countStringLines(translatedString);

            for (int i = 0; i < lineCount; i++) {
                //最後の行は末尾を「...」にする
                String s = stringLine(translatedString, i);
                if (i == lineCount - 1) {
                    if (2 <= s.length()) {
                        // The last kept line loses its final character before "..." is added, so
                        // "abcd" becomes "abc..."; a line of 0 or 1 characters becomes just "...".
                        a = a + s.substring(0, s.length() - 1) + "...";
                    } else {
                        a = a + "...";
                    }
                } else {
                    a = a + s + "\n";
                }
            }
            translatedString = a;
        }

        return translatedString;
    }

    /**
     * 
     * Canvas上に文字を描画
     * 
     * @param canvas    キャンバス
     * @param text  描画テキスト
     * @param fontSize フォントサイズ
     * @param color カラー
     * @param x      x位置
     * @param y      y位置
     * @param width  クリエイティブ幅
     * @param height クリエイティブ高
     * @param align  センター決め
     */
    public static void drawText(Canvas canvas, String text, float fontSize, int color, int x, int y, int width, int height, int align) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setColor(color);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int lineCount = countStringLines(text);
        float displayWidth = width / 2f;
        float lineStartX = 0;
        float maxWidth = 0;

        // 最大行幅を求める
        String s = "";

        for (int i = 0; i < lineCount; i++) {
            s = stringLine(text, i);
            if (s.equals("")) {
                s = " ";
            }

            float w = paint.measureText(s);
            if (maxWidth < w) {
                maxWidth = w;
            }
        }

        if (TEXTALIGN_CENTER != align) {
            lineStartX = x;
        } else {
            // This centers the block, not each line: every line starts at the same x. For example,
            // with width 200 and a widest line of 120, lines begin at x + 40.
            lineStartX = displayWidth - maxWidth / 2f + x;
        }

        float lineStartY = 0;
        float fontHeight = fontHeight(fontMetrics);

        // Canvas.drawText takes y as the baseline, so |ascent| is added to the top gap of the
        // vertically centered block. With height 100, two 35-pixel lines and ascent -28, the first
        // baseline is at y + 43 and the second at y + 78.
        float buttomY = ((height - lineCount * fontHeight) / 2f + Math.abs(fontMetrics.ascent));

        lineStartY = buttomY + y;

        for (int i = 0; i < lineCount; i++) {
            s = stringLine(text, i);
            if (s.equals("")) {
                s = " ";
            }

            canvas.drawText(s, lineStartX, lineStartY, paint);

            lineStartY += fontHeight;
        }

    }

}
