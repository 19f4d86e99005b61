/*
 * A RelativeLayout base for screens. It consumes every touch delivered to it, because each
 * constructor installs the always-true touch listener. It reaches its hosting Activity only
 * through an OnGetActivityListener supplied by setOnGetActivityListener. The button handlers cast
 * that Activity to MainActivity and forward to it. Each handler does nothing until a listener is
 * set, and again after releaseData clears it. initViews and reloadData are empty hooks that
 * subclasses override.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.EventListener;

import jp.co.welmedex.Scheduler.MainActivity;

public class ParentLayout extends RelativeLayout {

	/**
	 * Callback that hands over the hosting Activity on demand, so the layout keeps no Activity
	 * field of its own.
	 */
	public interface OnGetActivityListener extends EventListener {
        public Activity onGetActivity();
    }

    public ParentLayout(Context context) {
        super(context);
        // Every constructor installs the same listener, so the layout swallows touches however it
        // is created, from code or from XML.
        this.setOnTouchListener(mDisableEvevt);
    }

    public ParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(mDisableEvevt);
    }

    public ParentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnTouchListener(mDisableEvevt);
    }
    
    
    /**
     * After this, getActivity returns null and every forwarding method below skips its call.
     */
    public void releaseData() {
        mGetActivityListener = null;
        mDisableEvevt = null;
    }
    
    public void menuBtnClicked(View v) {
    	if ( mGetActivityListener != null ) {
    		// The cast requires the supplied Activity to be a MainActivity; any other type throws
    		// ClassCastException here.
    		MainActivity activity = (MainActivity)mGetActivityListener.onGetActivity();
    		activity.showFan();
    	}
    }
    
    public void menuCreate(View v) {
    	if ( mGetActivityListener != null ) {
    		MainActivity activity = (MainActivity)mGetActivityListener.onGetActivity();
    		activity.MenuCreate();
    	}
    }
    
    public void moveScheduler(View v) {
    	if ( mGetActivityListener != null ) {
    		MainActivity activity = (MainActivity)mGetActivityListener.onGetActivity();
    		activity.showSchedulerView();
		}
    }
    
    public void moveEndTimeDlg() {
    	if ( mGetActivityListener != null ) {
    		MainActivity activity = (MainActivity)mGetActivityListener.onGetActivity();
    		activity.showCordEndDlg();
		}
    }
    
    public void getStamp(View v) {
    	if ( mGetActivityListener != null ) {
    		MainActivity activity = (MainActivity)mGetActivityListener.onGetActivity();
    		activity.getStamp();
		}
    }
    
    /**
     * Forwards to the same MainActivity.getStamp call as getStamp(View).
     */
    public void Calendar(View v) {
    	if ( mGetActivityListener != null ) {
    		MainActivity activity = (MainActivity)mGetActivityListener.onGetActivity();
    		activity.getStamp();
		}
    }
    
    public void initViews() {
        
    }


	public void reloadData() {
	

	}

	/**
	 * Returns null both before setOnGetActivityListener is called and after releaseData.
	 */
	protected Activity getActivity() {
	       if (mGetActivityListener != null) {
	            return mGetActivityListener.onGetActivity();
	        }
	        return null;
	    }

	    /**
	     * Returns the layout itself, so subclass code can ask for its view the way a fragment
	     * would.
	     */
	    protected View getView() {
	        return this;
	    }

	    public void setOnGetActivityListener(OnGetActivityListener listener) {
	        mGetActivityListener = listener;
	    }

	    /**
	     * The one path to the Activity for every method in this class and its subclasses.
	     */
	    protected OnGetActivityListener mGetActivityListener;

	    // Consumes every touch so it does not reach views underneath
	    private OnTouchListener mDisableEvevt = new OnTouchListener() {

	        @Override
	        public boolean onTouch(View arg0, MotionEvent arg1) {
	            return true;
	        }
	    };

}
