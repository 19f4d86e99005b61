/*
 * Callback contract for receiving a back event from a given view.
 */
package jp.co.cytedex.takarazuka2013.customlistener;

import android.view.View;

import java.util.EventListener;

public interface OnBackListener extends EventListener {

	/**
	 * 戻るイベント
	 */
	void onBack(View view);
}
