/*
 * Base screen for paged detail views: a subclass supplies the layout and page data, and this class
 * pages through them with next/previous buttons and horizontal flicks. onInitData must set
 * mMaxPage and mCurrentPageNo, and it runs right after the layout is set, before the buttons and
 * title are updated. Pages share the three ViewFlipper cells in dCellViewIDs, page N using cell N
 * % 3. Each page change updates title, caption and buttons, then posts mDrawRunnable on the
 * main-thread Handler, which calls releaseView for the two neighbouring pages and updateView for
 * the current one.
 */
package jp.co.welmedex.Scheduler;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.ArrayList;

/**
 *  カード/カバー詳細共通処理
 */
public abstract class CardCoverDetailBaseActivity extends BaseFragmentActivity 
{
    //画像枚数
    final public int dMinPage = 0;     
    
    //アニメーションモード
    private final int ANIM_MODE = Animation.RELATIVE_TO_PARENT;
    //アニメーション時間
    private final long ANIM_DURATION = 150;
    
    //フリック状態
    private final int kBookBodyFlickState_None = 0; //フリック無し
    /**
     * Direction codes computed by the flick detector; a rightward stroke leads to the previous
     * page and a leftward one to the next.
     */
    private final int kBookBodyFlickState_Right = 1;
    private final int kBookBodyFlickState_Left = 2;
    //フリックとする最小距離
    private final float dFlickMinDistance = 100.0f;
    //フリックとする最大振幅
    private final float dFlickMaxAmplitude = 100.0f;
    
    //セルビューIDリスト
    final public int[] dCellViewIDs = new int[] {R.id.Cell1, R.id.Cell2, R.id.Cell3 };
        
    //最大表示ページ
    public int mMaxPage = 0;
    //現在のページ
    public int mCurrentPageNo = 0;     //Extras(CoverDetailActivity_IntentTag_CurrentNumber
    
    //メンバ
    private ViewFlipper mFlipper = null;
    /**
     * Slide animations built in onCreate; their values are fractions of the parent's width, so
     * 1.0f is one full width off to the right.
     */
    private Animation mInFromLeft = null;
    private Animation mOutToRight = null;
    private Animation mInFromRight = null;
    private Animation mOutToLeft = null;
    
    /**
     * Created on the UI thread in onCreate, so posted draw work runs on that thread; it is null
     * before then and after onDestroy, which makes refreshView do nothing.
     */
    private Handler mDrawHandler = null;
    
    /**************************************************************************************/
    //初期化
    /**************************************************************************************/
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        
        // The layout must be set before onInitData and the findViewById calls below; onInitData
        // fills mMaxPage and mCurrentPageNo, which refreshBtn and updateTitle then read.
        setContentView( setLayoutID() );
        this.onInitData();
        
        //クリックイベント設定
        View BackBtn = findViewById( R.id.BackBtn );
        if ( BackBtn != null ) {
            BackBtn.setOnClickListener( mClickListener );
        }
        // updateTitle, refreshBtn and updateCaption run here before mFlipper, the animations and
        // mDrawHandler exist, so these hooks must not depend on them.
        this.updateTitle();
        
        View nextBtn = findViewById( R.id.nextImgBtn );
        if ( nextBtn != null ) {
            nextBtn.setOnClickListener( mClickListener );
        }
        View prevBtn = findViewById( R.id.prevImgBtn );
        if ( prevBtn != null ) {
            prevBtn.setOnClickListener( mClickListener );
        }
        this.refreshBtn();
        this.updateCaption();
        
        //フリック処理
        GestureOverlayView gestureOverlayView = (GestureOverlayView)findViewById(R.id.gestureView);
        gestureOverlayView.setFadeOffset(10); //フェードアウトするまでの時間
        gestureOverlayView.setGestureVisible(false); //認識されたことを視覚的に表すかどうか
        //ジェスチャー検出
        gestureOverlayView.addOnGesturePerformedListener( mGesturePerformedListener );
        gestureOverlayView.addOnGestureListener( mGestureListener );
        
        
        mFlipper = (ViewFlipper)this.findViewById( R.id.baseFlipper );
        
        //ページアニメーション
        this.mInFromRight = new TranslateAnimation( ANIM_MODE, 1.0f, 
                ANIM_MODE, 0.0f, ANIM_MODE, 0.0f, ANIM_MODE, 0.0f );        
        // mInFromRight enters from one parent width to the right (1.0f) to 0, while mOutToLeft
        // leaves from 0 to -1.0f; together they make the forward slide, and the mirrored pair
        // below makes the backward one.
        mInFromRight.setDuration( ANIM_DURATION );
        this.mOutToLeft = new TranslateAnimation( ANIM_MODE, 0.0f, 
                ANIM_MODE, -1.0f, ANIM_MODE, 0.0f, ANIM_MODE, 0.0f );
        mOutToLeft.setDuration( ANIM_DURATION );
        this.mInFromLeft = new TranslateAnimation( ANIM_MODE, -1.0f, 
                ANIM_MODE, 0.0f, ANIM_MODE, 0.0f, ANIM_MODE, 0.0f );
        mInFromLeft.setDuration( ANIM_DURATION );
        this.mOutToRight = new TranslateAnimation( ANIM_MODE, 0.0f, 
                ANIM_MODE, 1.0f, ANIM_MODE, 0.0f, ANIM_MODE, 0.0f );
        mOutToRight.setDuration( ANIM_DURATION );
        
        mDrawHandler = new Handler();
        
        // The first refreshView posts the initial draw, which runs after onCreate returns, so
        // setup a subclass does after super.onCreate is in place when updateView first runs.
        this.refreshView();
        // Shows the starting page's cell without animation, since no in/out animations are set
        // yet; e.g. a starting page of 5 shows child 5 % 3 = 2, Cell3.
        mFlipper.setDisplayedChild( this.mCurrentPageNo % this.dCellViewIDs.length );
    }
    
    @Override
    protected void onDestroy() {
        mFlipper = null;
        mInFromLeft = null;
        mOutToRight = null;
        mInFromRight = null;
        mOutToLeft = null;
        
        if ( mDrawHandler != null )
        {
            // Removing the pending draw before dropping the handler keeps mDrawRunnable from
            // calling updateView on a destroyed screen.
            mDrawHandler.removeCallbacks( mDrawRunnable );
            mDrawHandler = null;
        }
        
        this.mClickListener = null;
        this.mDrawRunnable = null;
        this.mGestureListener = null;
        this.mGesturePerformedListener = null;
        
        super.onDestroy();
    }
    
    /**************************************************************************************/
    //ページング処理
    /**************************************************************************************/
    /**
     *  次表示
     */
    private void gotoNext()       //OnNextClick
    {
        // Stops at the last page: with mMaxPage 4, a call on page 4 does nothing, so pages run 0
        // to 4.
        if ( !(this.mCurrentPageNo < this.mMaxPage) )
        {
            //最後尾
            return;
        }
        
        //次画像設定
        mFlipper.setInAnimation( mInFromRight );
        // Animations must be set before setDisplayedChild below so that the switch slides to the
        // left.
        mFlipper.setOutAnimation( mOutToLeft );
        
        // The page number changes before the hooks run, so updateTitle, updateCaption and
        // refreshBtn see the new page.
        this.mCurrentPageNo++;
        this.updateTitle();
        this.updateCaption();
        this.refreshBtn();
        
        //保留中の描画処理を取消
        if ( mDrawHandler != null )
        {
            // Cancels a draw still queued for the old page, so that only the one posted by
            // refreshView, for the new page, runs.
            mDrawHandler.removeCallbacks( mDrawRunnable );
        }
        this.refreshView();
        
        // Moving from page 3 to 4 switches from child 0 to child 4 % 3 = 1, Cell2, which the
        // posted draw then fills.
        mFlipper.setDisplayedChild( this.mCurrentPageNo % this.dCellViewIDs.length );
    }
    
    /**
     *  戻る
     */
    private void gotoBack()  //OnBackClick
    {
        // Mirror of gotoNext: does nothing on page dMinPage (0); otherwise it slides in from the
        // left and shows child mCurrentPageNo % 3, e.g. going from page 3 to 2 shows Cell3.
        if ( !(this.mCurrentPageNo > this.dMinPage) )
        {
            //最小ページ
            return;
        }
        
        //前画像設定
        mFlipper.setInAnimation( mInFromLeft );
        mFlipper.setOutAnimation( mOutToRight );
        
        this.mCurrentPageNo--;
        this.updateTitle();
        this.updateCaption();
        this.refreshBtn();
        
        //保留中の描画処理を取消
        if ( mDrawHandler != null )
        {
            mDrawHandler.removeCallbacks( mDrawRunnable );
        }
        this.refreshView();
        
        mFlipper.setDisplayedChild( this.mCurrentPageNo % this.dCellViewIDs.length );
    }
    
    /**
     *  ビュー更新
     */
    private void refreshView()
    {
        //リソース再読み込み用オブジェクトへpost
        if ( mDrawHandler != null )
        {
            // Only posts; the draw runs later on the main thread, and gotoNext and gotoBack clear
            // any pending copy before calling this.
            mDrawHandler.post( mDrawRunnable );
        }
    }
    
    /**
     *  ナビゲーションボタン更新
     */
    private void refreshBtn()
    {
        //進む・戻るボタン
        View nextBtn = this.findViewById( R.id.nextImgBtn );
        if ( nextBtn != null )
        {
            // Buttons are hidden by equality with the ends, so next is gone only on page mMaxPage
            // and previous only on page dMinPage; with mMaxPage 0, both are hidden.
            if ( this.mCurrentPageNo == this.mMaxPage )
            {
                nextBtn.setVisibility( View.GONE );
            }
            else
            {
                nextBtn.setVisibility( View.VISIBLE );
            }
        }
        
        View prevBtn = this.findViewById( R.id.prevImgBtn );
        if ( prevBtn != null )
        {
            if ( this.mCurrentPageNo == dMinPage )
            {
                prevBtn.setVisibility( View.GONE );
            }
            else
            {
                prevBtn.setVisibility( View.VISIBLE );
            }
        }
    }
    
    /**************************************************************************************/
    //ビュー更新
    /**************************************************************************************/

    /**
     *  ビュー更新
     *  @param pageNo ページ番号
     */
    public void updateView( int pageNo )
    {
        //サブクラスで実装
    }
    
    /**
     *  ビュー破棄
     *  @param pageNo ページ番号
     */
    public void releaseView( int pageNo )
    {
        //サブクラスで実装
    }
    
    /**
     *  ページ更新
     */
    public void updateTitle()
    {
        //サブクラスで実装
    }
    
    /**
     *  キャプション更新
     */
    public void updateCaption()
    {
        //サブクラスで実装
    }
    
    
    /**************************************************************************************/
    //継承用メソッド
    /**************************************************************************************/
    /**
     * ページ毎のデータ設定
     */
    abstract public void onInitData();
    
    /**
     * サブクラス用レイアウトID
     */
    abstract public int setLayoutID();
    
    
    /**************************************************************************************/
    //イベント
    /**************************************************************************************/
    
    //クリックイベントハンドラ
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view ID: BackBtn finishes the activity and the image buttons page one
            // step, while gotoNext and gotoBack themselves ignore presses at either end.
            switch ( v.getId() )
            {
            case R.id.BackBtn:
                {
                    CardCoverDetailBaseActivity.this.finish();
                }
                break;
            case R.id.nextImgBtn:
                {
                    gotoNext();
                }
                break;
            case R.id.prevImgBtn:
                {
                    gotoBack();
                }
                break;
            default:
                break;
            }
        }
    };
    
    //ジェスチャーリスナ
    private GestureOverlayView.OnGestureListener mGestureListener = new GestureOverlayView.OnGestureListener() {
        
        // Per-touch callbacks are empty; flicks are judged only from the finished gesture in
        // mGesturePerformedListener.
        @Override
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        }
        
        @Override
        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        }
        
        @Override
        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
        
        @Override
        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }
    };
    
    //フリック判定
    private GestureOverlayView.OnGesturePerformedListener mGesturePerformedListener = new GestureOverlayView.OnGesturePerformedListener() {

        @Override
        public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            ArrayList<GestureStroke> gestureStrokes = gesture.getStrokes();
            if (gestureStrokes.size() <= 0) {
                return;
            }
            
            GestureStroke strokes = gestureStrokes.get(0);
            // Only the first stroke is examined; its points are stored as x,y pairs in one float
            // array, so fewer than 4 values means fewer than two points and no direction to judge.
            if (strokes.points.length < 4) {
                return;
            }

            //横移動距離
            final float startX = strokes.points[0];
            // endX is the x of the last point, at length - 2; the stroke counts as a flick only if
            // start and end x differ by at least dFlickMinDistance, 100.
            final float endX = strokes.points[strokes.points.length - 2];
            final float gap = Math.abs(startX - endX);
            if (!(dFlickMinDistance <= gap)) {
                return;
            }
            
            //Y座標
            float maxY = Float.MIN_VALUE;
            // minY and maxY track the running vertical range, and lastX starts at Float.MIN_VALUE
            // to mark that no earlier point has been seen yet.
            float minY = Float.MAX_VALUE;
            float lastX = Float.MIN_VALUE;

            //方向
            final int direction;
            if (startX <= endX)
            {
                direction = kBookBodyFlickState_Right;
            }
            else
            {
                direction = kBookBodyFlickState_Left;
            }
            
            //各点が一方向に進み、縦振幅が範囲内か判定
            for (int i = 0; i < strokes.points.length; i+=2) {
                final float x = strokes.points[i];
                final float y = strokes.points[i+1];
                
                // Every point must move the same way as the whole stroke: x may stay level, but
                // any step back cancels the flick.
                if ( lastX != Float.MIN_VALUE )
                {
                    if ( direction == kBookBodyFlickState_Right )
                    {
                        if ( x < lastX )
                        {
                            return;
                        }
                    }
                    else if ( direction == kBookBodyFlickState_Left )
                    {
                        if ( lastX < x ) 
                        {
                            return;
                        }
                    }
                }
                lastX = x;
                
                if (y < minY) {
                    minY = y;
                }
                if (maxY < y) {
                    maxY = y;
                }
                
                //縦振幅
                final float yGap = Math.abs(minY - maxY);
                // The vertical range is checked after every point, so the stroke is rejected as
                // soon as its y span reaches dFlickMaxAmplitude, 100.
                if ( dFlickMaxAmplitude <= yGap )
                {
                    return;
                }
            }

            //方向で分岐
            if ( direction == kBookBodyFlickState_Right )
            {
                gotoBack();
            }
            else if ( direction == kBookBodyFlickState_Left )
            {
                gotoNext();
            }
        }
    };
    
    //再取得用Runnable
    private Runnable mDrawRunnable = new Runnable() {
        @Override
        public void run() {
            if ( mDrawHandler != null )
            {
                // Clears any other queued copy of itself, so one draw is done per run even if
                // several were posted.
                mDrawHandler.removeCallbacks( mDrawRunnable );
            }
            //前後のImageViewをリリース
            releaseView( CardCoverDetailBaseActivity.this.mCurrentPageNo + 1 );
            releaseView( CardCoverDetailBaseActivity.this.mCurrentPageNo - 1 );
            
            //現在の画像呼び出し
            updateView( CardCoverDetailBaseActivity.this.mCurrentPageNo );
        }
    };
    
}
