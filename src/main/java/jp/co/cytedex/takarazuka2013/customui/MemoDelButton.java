package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welmedex.Scheduler.R;

/**
 * メモ編集画面の「削除」ボタン
 */
public class MemoDelButton extends View {

    // OnClick イベントリスナー
    private OnClickListener mListener;

    /**
     * コンストラクタ
     * @param context
     */
    public MemoDelButton(final Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public MemoDelButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MemoDelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * クリックリスナーを設定する。
     */
    public void setOnClickListener(OnClickListener l) {
        // Kept privately instead of being passed to View, so only onTouchEvent below fires it.
        mListener = l;
    }
    
    /**
     * タッチ時の処理を行う。
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Swaps the pressed and normal images itself. The listener fires on ACTION_UP only when
        // the touch ends inside the view.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            super.setBackgroundResource(R.drawable.btn_memo_delete_2);
            break;
        case MotionEvent.ACTION_UP:
            super.setBackgroundResource(R.drawable.btn_memo_delete_1);
            if (mListener != null
                    && event.getX() >= 0 && event.getX() < getWidth()
                    && event.getY() >= 0 && event.getY() < getHeight()) {
                mListener.onClick(this);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            super.setBackgroundResource(R.drawable.btn_memo_delete_1);
            break;
        }
        // Consuming every event, including ACTION_DOWN, is what lets the view receive the later
        // ACTION_UP and ACTION_CANCEL.
        return true;
    }
}
