/*
 * A Robolectric test of SequentialAnimationsRunner on the main looper with the choreographer
 * paused. Each step records its name when the runner asks it for its animation, so the log shows
 * when each step begins. Advancing the looper clock by each step's duration should start the next
 * step, and the finish listener should run only after the last step ends.
 */
package jp.co.telvivio.android.common.animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The stamp popup animation: steps play one after another, then the finish listener runs. */
@RunWith(RobolectricTestRunner.class)
public class SequentialAnimationsRunnerTest {
    /**
     * Shared by the steps and the finish listener, so one list records the order of both.
     */
    private final List<String> mLog = new ArrayList<String>();

    /**
     * Builds a step with no waits before or after, so only its duration separates it from the next
     * step; describe() is called when the step starts and logs the name.
     */
    private AnimationDescription step(final String name, long duration) {
        return new AnimationDescription() {
            @Override
            protected Animation describe() {
                mLog.add(name);
                return new AlphaAnimation(0f, 1f);
            }
        }.waitBefore(0).duration(duration).waitAfter(0);
    }

    @Test
    public void playsInOrderThenCallsFinish() {
        Context context = RuntimeEnvironment.getApplication();
        // The first description gives only the target view; the two logged steps follow it, 300 ms
        // and 50 ms long.
        SequentialAnimationsRunner runner = new SequentialAnimationsRunner(context)
                .add(new AnimationDescription().targetViews(new View(context)), step("scale", 300), step("left", 50))
                .onFinish(new AnimationsFinishListener() {
                    @Override
                    protected void exec() {
                        mLog.add("finish");
                    }
                });
        ShadowChoreographer.setPaused(true); // the clock moves only by idleFor
        runner.start();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Running the tasks already due starts the first logged step, and nothing else.
        looper.idle();
        assertEquals(List.of("scale"), mLog);
        // Once 300 ms have passed, the first step ends and the 50 ms step begins.
        looper.idleFor(Duration.ofMillis(300));
        assertEquals(List.of("scale", "left"), mLog);
        looper.idleFor(Duration.ofMillis(50));
        assertEquals(List.of("scale", "left", "finish"), mLog);
    }
}
