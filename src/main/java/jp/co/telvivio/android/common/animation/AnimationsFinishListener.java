/*
 * Declares one abstract hook, exec, for subclasses to implement.
 */
package jp.co.telvivio.android.common.animation;

public abstract class AnimationsFinishListener {

	/**
	 * アニメーション完了を呼び出す関数
	 */
	protected abstract void exec();
}
