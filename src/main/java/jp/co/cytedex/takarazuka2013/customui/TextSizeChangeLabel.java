/*
 * Label whose text size is applied only when refresh is called; the constructors leave the
 * inherited size untouched.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

/**
 * 文字サイズ設定に合わせて文字の大きさを変えるラベル
 */
public class TextSizeChangeLabel extends TextView {

	// 文字サイズ(dp) 小・中・大
	private static final float dCharSizeSmall = 13.0f;
	private static final float dCharSizeMediam = 16.0f;
	private static final float dCharSizeLarge = 22.0f;

	public TextSizeChangeLabel(Context context) {
		super(context);
	}

	public TextSizeChangeLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextSizeChangeLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 設定の文字サイズを反映する
	 */
	public void refresh() {
		float size;
		// Only the small and large settings are matched; any other value, including an unknown
		// one, falls back to the medium 16 dp.
		switch (PreferenceManager.sharedManager().getCharsize()) {
		case PreferenceManager.kCharSize_Small:	size = dCharSizeSmall;	break;
		case PreferenceManager.kCharSize_Large:	size = dCharSizeLarge;	break;
		default:	size = dCharSizeMediam;	break;
		}
		// The dip unit scales with screen density but not with the user's system font scale.
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
}
