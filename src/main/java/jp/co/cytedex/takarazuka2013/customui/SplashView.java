/*
 * Builds a white, vertically centred screen showing the app's icon and label, both read from the
 * PackageManager for the given context. showInViewGroup adds it to a parent at full size and
 * raises it above its siblings. Because the view is clickable, touches stop here and do not reach
 * the views underneath.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 起動画面(アプリのアイコンと名前)
 * 画面ごと破棄されるので、自分では消さない。
 */
public class SplashView extends LinearLayout {

	public SplashView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		// 下の画面へタッチを通さない
		setClickable(true);

		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = context.getApplicationInfo();

		ImageView icon = new ImageView(context);
		icon.setImageDrawable(pm.getApplicationIcon(info));
		addView(icon);

		TextView name = new TextView(context);
		name.setText(pm.getApplicationLabel(info));
		name.setTextColor(Color.BLACK);
		name.setTextSize(20);
		name.setGravity(Gravity.CENTER);
		addView(name);
	}

	/**
	 * 画面いっぱいに表示する
	 * @param parent 表示先
	 * @param animated true ならフェードインする
	 */
	public void showInViewGroup(ViewGroup parent, boolean animated) {
		parent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bringToFront();
		if (animated) {
			// Fades from fully transparent to opaque over 300 ms; without animation the view
			// appears at once.
			AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
			fade.setDuration(300);
			startAnimation(fade);
		}
	}
}
