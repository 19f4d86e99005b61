/*
 * Plain holder for one view's unscaled size, margins, padding and text size, filled and read by
 * ZoomLayout.resizeLayout.
 */
package jp.co.telvivio.android.common;

public class ZoomParam
{
	public static final int SET_FONTSIZE = (1 << 0);
	public static final int SET_SIZE = (1 << 1);
	public static final int SET_MARGIN = (1 << 2);
	public static final int SET_PADDING = (1 << 3); 

	/**
	 * Sizes may be negative layout constants, and resizeLayout scales only positive ones.
	 */
	public int height;
	public int width;
	public int leftMargin;
	public int topMargin;
	public int rightMargin;
	public int bottomMargin;
	public float fontSize;
	public int setflags;
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
}
