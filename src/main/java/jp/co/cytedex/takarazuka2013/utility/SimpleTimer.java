/*
 * Runs a task repeatedly, or once, on an Android Handler at a fixed interval in milliseconds, and
 * supports stop, pause and resume. Only the internal Runnable is ever posted: it calls the
 * caller's task and reposts itself while the timer is active and not one-shot. stop and pause
 * cancel the next tick by removing that Runnable from the handler.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.os.Handler;

public class SimpleTimer
{
    private Runnable mCallback; // タイマーイベント処理
    private Handler mTimerHandler;

    // タイマー制御関係
    private int mInterval = 0; //  タイマー間隔（msec）
    private boolean mActive = false; //  タイマー動作中か否か
    private boolean mPause = false; //  一時停止中か否か
    // 1回限りのタイマ
    private boolean mOneShot = false;

    // タイマーイベント処理
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // タイマーコールバック実行
            mCallback.run();

            // 次回のイベント設定（1回きりか否か確認する）
            if (mOneShot == false && mActive == true)
            {
                // The flags are checked after the task returns, so a task that calls stop or pause
                // ends the repetition. Each repost uses the current mInterval, so setInterval
                // takes effect from the next tick.
                mTimerHandler.postDelayed(runnable, mInterval);
            }
        }
    };

    // コンストラクタ
    public SimpleTimer()
    {
        init(0);
    }

    // コンストラクタ
    public SimpleTimer(int interval)
    {
        init(interval);
    }

    private void init(int interval)
    {
        mInterval = interval;
        // mCallback starts as the internal Runnable, and start replaces it with the caller's task.
        mCallback = runnable;
        // new Handler() binds to the Looper of the constructing thread, so that thread must have a
        // Looper and every task runs on it.
        mTimerHandler = new Handler();
    }

    // ---------------------------------------------------------------------
    // [public] タイマー処理のスタート（強制的に最初からリスタート）
    //   引数(1) : タイマ処理内容
    // ---------------------------------------------------------------------
    public void start(Runnable runnable)
    {
        // 強制的に新しいRunnableでスタートさせる
        mCallback = runnable;
        mActive = true;

        // 以降、「タイマ間隔」の周期でイベントが呼ばれる
        mTimerHandler.removeCallbacks(this.runnable);
        mTimerHandler.postDelayed(this.runnable, mInterval);

        mPause = false;

        // This is cleared here, and start(Runnable, boolean) sets it afterwards; that works
        // because the posted tick reads the flag only when it fires.
        mOneShot = false;
    }

    // ---------------------------------------------------------------------
    // [public] タイマー処理のスタート（強制的に最初からリスタート）
    //   引数(1) : タイマ処理内容
    //   引数(2) : 1回きりのタイマーか否か
    // ---------------------------------------------------------------------
    public void start(Runnable runnable, boolean oneShot)
    {
        // スタート処理
        this.start(runnable);

        // 1回きりの処理か否か
        mOneShot = oneShot;
    }

    // ---------------------------------------------------------------------
    // [public] タイマー処理の終了（これ以降イベント取得されない）
    // ---------------------------------------------------------------------
    public void stop()
    {
        mTimerHandler.removeCallbacks(runnable);

        mActive = false;
        mPause = false;
        mOneShot = false;
    }

    // ---------------------------------------------------------------------
    // [public] タイマー処理の一時停止
    // ---------------------------------------------------------------------
    public void pause()
    {
        // 一時停止中フラグ
        if (mActive == true) mPause = true;

        // タイマーを停止する
        mTimerHandler.removeCallbacks(runnable);

        // タイマ停止中フラグ
        mActive = false;
    }

    // ---------------------------------------------------------------------
    // [public] タイマー処理の再開（一時停止中の場合のみ）
    // ---------------------------------------------------------------------
    public void resume()
    {
        // 一時停止中の場合のみ動作する
        if (mPause == true)
        {
            // タイマー処理の再開（新しく間隔設定）
            mActive = true;
            // resume waits a full mInterval, not the time left when pause was called. mOneShot
            // survives pause, so a paused one-shot timer still fires once. pause sets mPause only
            // on an active timer, so after stop, or after pausing a stopped timer, resume does
            // nothing.
            mTimerHandler.postDelayed(runnable, mInterval);
        }

        // 一時停止状態を解除
        mPause = false;
    }

    // ---------------------------------------------------------------------
    // [public] タイマーが動作中か否か
    //   return : boolean タイマー動作中フラグ
    // ---------------------------------------------------------------------
    public boolean isActive()
    {
        // After a one-shot tick fires, this stays true until stop or pause, because run does not
        // clear it.
        return mActive;
    }

    // アクセサ
    public int getInterval()
    {
        return mInterval;
    }

    public void setInterval(int interval)
    {
        mInterval = interval;
    }
}
