package jp.co.welmedex.Scheduler;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Here is the class of the basic screen transition of the web
 **/
public abstract class WebDetailBaseActivity extends BaseFragmentActivity
{
	final public int dMinPage=0;
	private final int ANIM_MODE=Animation.RELATIVE_TO_PARENT;
	private final long	ANIM_DURATION=150;
	private Animation	mInFromLeft=null, mOutToRight=null;
	private Animation	mInFromRight=null, mOutToLeft=null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set first, because onInitData, WebViewCreate and the BackBtn lookup
        // all find views in it.
        setContentView(this.setLayoutID());
        onInitData();
		WebViewCreate();
		View v=findViewById(R.id.BackBtn);
        // Layouts without a BackBtn are allowed; they just get no back handling.
        if (v!=null) v.setOnClickListener(mClickListener);
		updateTitle();
		updateCaption();
		
		// Offsets are fractions of the parent's size: +1.0 starts one full width to the right and
		// 0.0 ends in place, over 150 ms.
		mInFromRight = new TranslateAnimation(ANIM_MODE, +1.0f, ANIM_MODE, 0.0f, ANIM_MODE, 0.0f, ANIM_MODE, 0.0f);
		mInFromRight.setDuration(ANIM_DURATION);
		// Out-animations start in place and end one full width off screen.
		mOutToLeft= new TranslateAnimation(ANIM_MODE, 0.0f, ANIM_MODE, -1.0f, ANIM_MODE, 0.0f, ANIM_MODE, 0.0f);
		mOutToLeft.setDuration(ANIM_DURATION);
		mInFromLeft = new TranslateAnimation(ANIM_MODE, -1.0f, ANIM_MODE, 0.0f, ANIM_MODE, 0.0f, ANIM_MODE, 0.0f);
		mInFromLeft.setDuration(ANIM_DURATION);
		mOutToRight= new TranslateAnimation(ANIM_MODE, 0.0f, ANIM_MODE, 1.0f, ANIM_MODE, 0.0f, ANIM_MODE, 0.0f);
		mOutToRight.setDuration(ANIM_DURATION);
	}
	
    @Override
    protected void onDestroy()
    {
		mInFromLeft=mOutToRight=null;
		mInFromRight=mOutToLeft=null;
		mClickListener=null;
    	super.onDestroy();
	}
	
    /**
	 * Update the contents of the page
	 * @param page page number
	 */
	public void updateView(int page)
	{
	}
	
	/**
	 * Clear contents of the page
	 * @param page page number
	 */
	public void releaseView(int page)
	{
	}

	/**
	 * Set the layout ID
	 * @return layout ID
	 */
	abstract public int setLayoutID();
	
	/**
	 * Initialization
	 */
	abstract public void onInitData();
	
	/**
	 * Create a WebViewObject
	 */
	abstract public void WebViewCreate();
	
	/**
	 * Update the title
	 */
	public void updateTitle()
	{
	}
	
	/**
	 * Update the caption
	 */
	public void updateCaption()
	{
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			// Only BackBtn is handled; other clicks are ignored.
			switch (v.getId())
			{
			case R.id.BackBtn :
				finish();
				break;
			}
		}
	};
}
