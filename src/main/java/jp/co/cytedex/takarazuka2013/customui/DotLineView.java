/*
 * Custom View that strokes one dashed line along its top edge, or along its left edge when
 * vertical, across its full measured size. The XML constructors read color, orientation, gap and
 * dash length from the DotLineView styleable, with the dash length defaulting to the gap, and init
 * then creates a stroke Paint. onDraw rebuilds the dash effect and color from the fields on every
 * draw. The setters only store values, so updateView must be called to request the redraw that
 * shows them.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.welmedex.Scheduler.R;

/**
 * 本カスタムViewクラスは、点線の描画を行う。
 * 設定されうる属性は以下の通り。 
 * 「初期設定値」 
 * ・色  lineColor -> Black 
 * ・点線の間隔  interval -> 2
 * ・点線の長さ  dotLength -> 点線の間隔と同じ
 * ・線の太さ -> 320
 */
public class DotLineView extends View {

    /*
     * Private Member variables
     */
    private Paint mPaint; // ペイントオブジェクト
    private int mColor;   // 惟線の色
    private boolean mIsVertical;  // 惟線の向き
    private float mInterval;  // 惟線間の間隔
    private float mDotLength;  // 惟線の長さ

    /**
     * XMLレイアウトからのインスタンス化用古典的インターフェース デフォルトTheme適用
     * @param context
     * @param attrs
     * @param defStyle
     */
    public DotLineView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        // 属性を取得する
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DotLineView);
        mColor = ta.getColor(0, Color.BLACK);
        mIsVertical = ta.getBoolean(3, false);
        // The default of 2 is used as a raw pixel value; a supplied dimension is converted to
        // pixels.
        mInterval = ta.getDimension(2, 2);
        // Reading the gap first lets it serve as the dash length default, which gives equal on and
        // off segments.
        mDotLength = ta.getDimension(1, mInterval);
        ta.recycle();

        init();
    }

    /**
     * XMLレイアウトからのインスタンス化用古典的インターフェース デフォルトTheme適用
     * @param context
     * @param attrs
     */
    public DotLineView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // 属性を取得する
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DotLineView);
        mColor = ta.getColor(0, Color.BLACK);
        mIsVertical = ta.getBoolean(3, false);
        mInterval = ta.getDimension(2, 2);
        mDotLength = ta.getDimension(1, mInterval);
        ta.recycle();

        init();
    }

    /**
     * プログラムでインスタンス化用のコンストラクタ
     * @param context
     */
    public DotLineView(final Context context) {
        super(context);
        
        // No attributes are read here, so color, gap and dash length stay 0 until the setters are
        // called.
        init();
    }
    
    /**
     * 初期化メソッド
     */
    public void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(320.f);
    }

    /**
     * 点線を描画
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // 点線に設定
        float intervals[] = new float[] { mDotLength, mInterval };
        // The pattern alternates mDotLength drawn and mInterval skipped, starting at phase 0; for
        // example, 4 and 2 give 4px dashes with 2px gaps.
        mPaint.setPathEffect(new DashPathEffect(intervals, 0));

        //色を設定
        mPaint.setColor(mColor);
        
        // Both lines start at the origin and run for getMeasuredHeight or getMeasuredWidth, so the
        // measured size sets the line length.
        if (mIsVertical) {
            //縦に描画
            canvas.drawLine(0, 0, 0, getMeasuredHeight(), mPaint);
        } else {
            // 横に描画
            canvas.drawLine(0, 0, getMeasuredWidth(), 0, mPaint);
        }
    }

    /**
     * 惟線の色を設定する
     * @param color
     */
    public void setColor(final int color) {
        // Each setter only stores its value, which takes effect at the next onDraw, for example
        // after updateView.
        mColor = color;
    }

    /**
     * 惟線の間隔を設定する
     * @param interval
     */
    public void setInterval(final float interval) {
        mInterval = interval;
    }

    /**
     * 惟線の長さを設定する
     * @param dotlen
     */
    public void setDotLength(final float dotlen) {
        mDotLength = dotlen;
    }
    
    /**
     * 惟線の向きを設定する
     * falseを設定：横向き
     * trueを設定：縦向き
     * @bool vertical
     */
    public void setOrientation(final boolean vertical) {
        mIsVertical = vertical;
    }

    /**
     * 点線を再描画
     */
    public void updateView() {
        invalidate();
    }
}
