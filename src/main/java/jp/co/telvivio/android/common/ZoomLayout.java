/*
 * Scales a layout's children to the screen by the ratio from getSizeDisplayRatio. Text sizes are
 * multiplied once, when the layout first attaches to a window. Sizes, margins and padding are
 * scaled only when requestOnLayout runs resizeLayout, which records each child's unscaled values
 * in this layout's map so later calls start from those values instead of compounding. Both passes
 * recurse into nested groups but do not descend into a nested ZoomLayout, which handles its own
 * subtree. The remove methods drop map entries so that the next pass re-reads a view's current
 * values as its new originals.
 */
package jp.co.telvivio.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.cytedex.takarazuka2013.utility.DisplayUtility;

public class ZoomLayout extends FrameLayout
{
	public int mZoomType = 0;
	public boolean mInitLayout = false;
	/**
	 * Holds the unscaled values for each child View. It is created on the first attach and kept
	 * across detach. While it is null, resizeLayout re-reads the current params on every call, so
	 * repeated calls compound.
	 */
	private HashMap<View, ZoomParam> mZoomParam = null;

	public ZoomLayout(Context context)
	{
		super(context);
	}

	public ZoomLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ZoomLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	// The original size of each child is cached on first use so repeated calls scale from it.
	public static void resizeLayout(ViewGroup vg, float ratio, HashMap<View, ZoomParam> zoomParam)
	{
		int num = vg.getChildCount();

		for (int i = 0; i < num; i++) {
			View child = vg.getChildAt(i);
			ZoomParam param = null;

			if (zoomParam != null) {
				param = zoomParam.get(child);
			}
			
			if (param == null) {
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				param = new ZoomParam();
				param.height = lp.height;
				param.width = lp.width;

				if (lp instanceof MarginLayoutParams) {
					MarginLayoutParams mlp = (MarginLayoutParams) lp;
					param.leftMargin = mlp.leftMargin;
					param.topMargin = mlp.topMargin;
					param.rightMargin = mlp.rightMargin;
					param.bottomMargin = mlp.bottomMargin;
				}
				
				param.paddingLeft = child.getPaddingLeft();
				param.paddingTop = child.getPaddingTop();
				param.paddingRight = child.getPaddingRight();
				param.paddingBottom = child.getPaddingBottom();

				if (child instanceof TextView) {
					TextView tv = (TextView) child;
					param.fontSize = tv.getTextSize();
				}
				
				if (zoomParam != null) {
					zoomParam.put(child, param);
				}
			}
			
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are negative
			// constants, pass through unchanged; a cached width of 100 at ratio 1.5 becomes 150,
			// and 15 becomes 22 because the cast truncates.
			if (param.height > 0) {
				lp.height = (int) (param.height * ratio);
			}
			if (param.width > 0) {
				lp.width = (int) (param.width * ratio);
			}

			// Margins are written only for MarginLayoutParams, the same check used when they were
			// cached.
			if (lp instanceof MarginLayoutParams) {
				MarginLayoutParams mlp = (MarginLayoutParams) lp;
				mlp.leftMargin = (int) (param.leftMargin * ratio);
				mlp.topMargin = (int) (param.topMargin * ratio);
				mlp.rightMargin = (int) (param.rightMargin * ratio);
				mlp.bottomMargin = (int) (param.bottomMargin * ratio);
			}
			child.setLayoutParams(lp);
			
			child.setPadding((int) (param.paddingLeft * ratio), (int) (param.paddingTop * ratio),
					(int) (param.paddingRight * ratio), (int) (param.paddingBottom * ratio));

			// The same map is passed down, so one ZoomLayout's cache holds entries keyed by View
			// for its whole subtree.
			if (child instanceof ViewGroup && (child instanceof ZoomLayout) == false) {
				ViewGroup g = (ViewGroup) child;
				resizeLayout(g, ratio, zoomParam);
			}
		}
	}

	/**
	 * Unlike resizeLayout, this multiplies the current pixel text size with no cache, so each call
	 * compounds: ratio 2 applied twice quadruples the size, which is why onAttachedToWindow calls
	 * it only once.
	 */
	public static void resizeFont(ViewGroup vg, float ratio)
	{
		int num = vg.getChildCount();

		for (int i = 0; i < num; i++) {
			View child = vg.getChildAt(i);
			
			if (child instanceof TextView) {
				TextView tv = (TextView) child;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (tv.getTextSize() * ratio));
			}
			
			if (child instanceof ViewGroup && (child instanceof ZoomLayout) == false) {
				ViewGroup g = (ViewGroup) child;
				resizeFont(g, ratio);
			}
		}
	}

	public static float getSizeDisplayRatio(Context context)
	{
		return DisplayUtility.getScreenWidthRatio(context, 320);
	}
	
	/**
	 * After removal, the next requestOnLayout takes the view's current params, possibly already
	 * scaled, as its originals.
	 */
	public void removeViewCache(View view)
	{
		if (mZoomParam != null) {
			mZoomParam.remove(view);
		}
	}
	
	/**
	 * Removes entries for the descendants of vg but not for vg itself, and descends the same way
	 * as resizeLayout, so the children of a nested ZoomLayout are left alone.
	 */
	public void removeViewGroupCache(ViewGroup vg)
	{
		if (mZoomParam != null) {
			int num = vg.getChildCount();

			for (int i = 0; i < num; i++) {
				View child = vg.getChildAt(i);
				
				if (child instanceof ViewGroup && (child instanceof ZoomLayout) == false) {
					removeViewGroupCache((ViewGroup) child);
				}
				
				mZoomParam.remove(child);
			}
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// The first attach starts an empty cache and scales the fonts once. Later attaches keep
		// the cache and the already scaled fonts.
		if (mZoomParam == null) {
			mZoomParam = new HashMap<View, ZoomParam>();

			resizeFont(this, getSizeDisplayRatio(getContext()));
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
	    super.onLayout(changed, left, top, right, bottom);
	}

	public void requestOnLayout()
	{
		// Scales the children from cached originals once attached. Before the first attach there
		// is no cache.
		resizeLayout(this, getSizeDisplayRatio(getContext()), mZoomParam);
	}
}
