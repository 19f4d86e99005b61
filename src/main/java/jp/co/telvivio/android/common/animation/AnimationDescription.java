/*
 * One step for SequentialAnimationsRunner, set up through chained setters: a delay before, the
 * animation length, a delay after, and optionally a new set of target views. The runner reads the
 * package-private fields directly.
 */
package jp.co.telvivio.android.common.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * SequentialAnimationsRunner で順に再生するアニメーション1つの記述
 * targetViews だけを持つ記述は、以降のアニメーションの対象 View を切り替える。
 */
public class AnimationDescription {
    long mWaitBefore = 0;
    long mDuration = 0;
    long mWaitAfter = 0;
    View[] mTargetViews = null;

    public AnimationDescription waitBefore(long millis) {
        mWaitBefore = millis;
        return this;
    }

    public AnimationDescription duration(long millis) {
        mDuration = millis;
        return this;
    }

    public AnimationDescription waitAfter(long millis) {
        mWaitAfter = millis;
        return this;
    }

    public AnimationDescription targetViews(View... views) {
        mTargetViews = views;
        return this;
    }

    /**
     * 再生するアニメーションを返す。再生のたびに対象 View ごとに呼ばれる。null なら何も再生しない。
     */
    protected Animation describe() {
        // Subclasses override this; the runner replaces any duration set here with mDuration.
        return null;
    }
}
