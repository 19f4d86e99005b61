/*
 * Single-line title label that cuts overflowing text with an ellipsis and pads left and right by
 * 12 dp, converted to pixels from the display density.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 詳細画面のタイトルタブ
 */
public class TabView extends TextView {

	public TabView(Context context) {
		super(context);
		init();
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setGravity(Gravity.CENTER_VERTICAL);
		// 12 dp times density, cut to an int: density 1.5 gives 18 px.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
	}

	/**
	 * タブ名を設定する
	 */
	public void setName(String name) {
		setText(name);
	}
}
