/*
 * Plays its descriptions one after another on a Handler bound to the main looper. Two runnables
 * alternate. mNext picks the next description, updates the current targets and waits the
 * before-delay. mPlay starts the animations, advances mIndex, and waits the duration plus the
 * after-delay before mNext runs again. Targets carry over from the last description that set them.
 */
package jp.co.telvivio.android.common.animation;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 追加した AnimationDescription を順に再生し(待ち→アニメーション→待ち)、最後に終了リスナーを呼ぶ。
 * start() を再び呼ぶと最初からやり直す。
 */
public class SequentialAnimationsRunner {
    private final Handler mHandler;
    private final List<AnimationDescription> mDescriptions = new ArrayList<AnimationDescription>();
    private AnimationsFinishListener mListener = null;
    private View[] mTargets = null;
    private int mIndex = 0;

    public SequentialAnimationsRunner(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public SequentialAnimationsRunner add(AnimationDescription... descriptions) {
        mDescriptions.addAll(Arrays.asList(descriptions));
        return this;
    }

    public SequentialAnimationsRunner onFinish(AnimationsFinishListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        // Removing both pending runnables stops an earlier run from advancing the shared index;
        // animations already started on views keep running.
        mHandler.removeCallbacks(mPlay);
        mHandler.removeCallbacks(mNext);
        mIndex = 0;
        mTargets = null;
        mNext.run();
    }

    /** 次の記述の待ち(前)に入る。全部終わったらリスナーを呼ぶ。 */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mIndex >= mDescriptions.size()) {
                if (mListener != null) {
                    mListener.exec();
                }
                return;
            }
            AnimationDescription description = mDescriptions.get(mIndex);
            if (description.mTargetViews != null) {
                mTargets = description.mTargetViews;
            }
            mHandler.postDelayed(mPlay, description.mWaitBefore);
        }
    };

    /** 現在の記述を対象 View で再生し、再生時間と待ち(後)の後に次へ進む。 */
    private final Runnable mPlay = new Runnable() {
        @Override
        public void run() {
            AnimationDescription description = mDescriptions.get(mIndex++);
            long wait = description.mWaitAfter;
            if (mTargets != null) {
                for (View view : mTargets) {
                    Animation animation = description.describe();
                    if (animation == null) {
                        // A null from describe stops the loop, but views earlier in the array are
                        // already animating.
                        break;
                    }
                    animation.setDuration(description.mDuration);
                    view.startAnimation(animation);
                    // The wait includes the duration only if at least one animation started; with
                    // before 100, duration 300 and after 50, play starts at 100 ms and the next
                    // step at 450 ms.
                    wait = description.mDuration + description.mWaitAfter;
                }
            }
            mHandler.postDelayed(mNext, wait);
        }
    };
}
