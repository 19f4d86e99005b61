package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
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
	}

	/**
	 * タブ名を設定する
	 */
	public void setName(String name) {
		setText(name);
	}
}
