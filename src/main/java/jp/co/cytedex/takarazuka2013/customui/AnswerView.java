/*
 * Popup overlay that shows explanation text in an AnswerLabel inflated from the answer_view
 * layout. setInfo turns newlines into the label's "|" break marker and applies the font size
 * chosen in preferences. showInViewGroup adds the overlay to a parent, with an optional opening
 * animation. dismiss plays a closing animation, and the animation's end handler removes the
 * overlay from that parent and notifies the OnDismissListener. showInViewGroup has to run before
 * dismiss, because the end handler uses the parent it stored.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.EventListener;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.welmedex.Scheduler.R;

public class AnswerView extends RelativeLayout {
	
	public static final String dTag = "AnswerView";
    
    /**
     * Font sizes that AnswerLabel multiplies by the display density.
     */
    private static final float dCharSizeSmall   = 13;
    private static final float dCharSizeMediam  = 16;
    private static final float dCharSizeLarge   = 22;
    
    private AnswerLabel mAnswerLabel ;    //解説文
    
    private OnDismissListener mListener;
    private ViewGroup mParentView;
    /**
     * Set by the dismiss animation's start callback, since the listener is attached only in
     * dismiss; while true, further dismiss calls return at once.
     */
    private boolean mIsAnimating;
    
    public interface OnDismissListener extends EventListener {
    	public void onDismiss(AnswerView v);
    }
    
    private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimating = true;
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			mIsAnimating = false;
			// Drops the parent reference stored by showInViewGroup once the view is removed.
			mParentView.removeView(AnswerView.this);
			mParentView = null;
			
			if (mListener != null) {
				mListener.onDismiss(AnswerView.this);
			}
		}
	};

    public AnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public AnswerView(Context context) {
        super(context);
        initViews();
    }
    
    private void initViews() {
    	
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View rootView = inflater.inflate(R.layout.answer_view, null, false);
    	this.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	mAnswerLabel = (AnswerLabel) rootView.findViewById(R.id.answerLabel);
    	
    	// 背景へのタッチを無効化
    	RelativeLayout mEntireView = (RelativeLayout) rootView.findViewById(R.id.entireView);
    	// An empty click handler makes the background clickable, so taps on it are consumed rather
    	// than reaching views underneath.
    	mEntireView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
    }
    
    /**
     * 解説文の改行を改行コードに置き換えてラベルにセットし、文字サイズと色を設定する。
     * @param critic
     * @param answerText
     * @param charSizeNo
     */
    public void setInfo(String critic, String answerText, int charSizeNo) {
    	
    	// 改行を|に置き換える
		String displayText = answerText.replace("\n", "|");
	
		// answerText must not be null; the "|" markers from the newline conversion force line
		// breaks in the label's position calculation.
		mAnswerLabel.mString = displayText;
		
		// フォントサイズの設定、色の設定
		float fontSize = getCharSize();
		// The size comes from the preference setting through getCharSize.
		mAnswerLabel.mFontSize = fontSize;
		mAnswerLabel.mTextColor = getResources().getColor(R.color.color_text);
    }
    
    /**
     * 引数に指定されたViewGroupを親にしてViewを表示する。
     * @param viewG
     */
    public void showInViewGroup(ViewGroup viewG) {
    	showInViewGroup(viewG, true);
    }
    
    /**
     * 引数に指定されたViewGroupを親にしてViewを表示する。
     * @param viewG
     * @param isAnimated
     */
    public void showInViewGroup(ViewGroup viewG, boolean isAnimated) {
    	mParentView  = viewG;
    	// The overlay fills its parent; this same view is what the dismiss animation later
    	// removes.
    	viewG.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	
    	if (isAnimated) {
    		// アニメーションをセット
        	Animation animation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.show_popup);
        	this.startAnimation(animation);
		}
    	
    	mAnswerLabel.invalidate();
    }
    
    /**
     * アニメーション付きで親のViewGroupから消す
     */
    public void dismiss() {
    	if (mIsAnimating) {
			return;
		}
    	
    	
    	Animation animation =  AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.dismiss_popup);
		animation.setAnimationListener(mAnimListener);
		
		// アニメーション開始
		this.startAnimation(animation);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    }
    

    /*
     * その他
     */
    
    /**
     * 文字のサイズを取得する
     *
     * @return　：　文字サイズ
     */
    public static float getCharSize() {
    	PreferenceManager preMgr = PreferenceManager.sharedManager();
    	
    	// PreferenceManagerの文字サイズ設定から文字サイズ数値を取得
    	int charSizeNo = preMgr.getCharsize();
    	// Any stored value other than 0, 1 or 2 falls back to the medium size 16; e.g. 2 gives 22.
    	float charSize = dCharSizeMediam;
    	// 文字サイズが0,1,2のいずれかであるか確認
    	switch(charSizeNo) {
    	case 0:
    		charSize = dCharSizeSmall;
    		break;
    	case 1:
    		charSize = dCharSizeMediam;
    		break;
    	case 2:
    		charSize = dCharSizeLarge;
    		break;
    	default:
    		break;
    	}
    	
    	return charSize;
    }
    
    
    /*
     * アクセッサ
     */
    public void setOnDismissListener(OnDismissListener l) {
    	this.mListener = l;
    }
}
