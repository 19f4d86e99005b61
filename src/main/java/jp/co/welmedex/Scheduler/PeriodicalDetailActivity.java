/*
 * Hosts a PeriodicalDetailFragment view for one year-month, filling the fragmentBaseView
 * container. onCreate reads the year-month, display size and periodic type from the intent extras
 * and sets up the view. It also gives the view a listener that returns this activity. Resume and
 * destroy events are passed on to the view, and goback and moveToPreview let other code close the
 * screen or open an image preview.
 */
package jp.co.welmedex.Scheduler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.cytedex.takarazuka2013.fragment.ParentLayout;
import jp.co.cytedex.takarazuka2013.fragment.PeriodicalDetailFragment;

public class PeriodicalDetailActivity extends BaseFragmentActivity {
    /**
     * Extra keys read in onCreate; Bundle.getInt returns 0 for any key that is absent.
     */
    public static final String kTag_YearMonth		= "kTag_YearMonth";
    public static final String kTag_DisplayWidth	= "kTag_DisplayWidth";
    public static final String kTag_DisplayHeight	= "kTag_DisplayHeight";
    public static final String kTag_PeriodicType	= "kTag_PeriodicType";

    /**
     * Values for kTag_PeriodicType; an absent extra reads as 0, which is STANDARD.
     */
    public static final int PERIODIC_TYPE_STANDARD	= 0;
    public static final int PERIODIC_TYPE_LITE		= 1;

    private PeriodicalDetailFragment mSubView = null;
    private int mYearMonth;
    /**
     * Hands this activity to the hosted view whenever it asks for one.
     */
    private ParentLayout.OnGetActivityListener mGetActivityListener = new ParentLayout.OnGetActivityListener() {
        @Override
        public Activity onGetActivity() {
            return PeriodicalDetailActivity.this;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );

        setContentView(R.layout.act_periodical_detail);

        int type = PERIODIC_TYPE_STANDARD;
        int width = 0;
        int height = 0;
        Intent intent = getIntent();
        if ( intent != null ) {
            Bundle extras = intent.getExtras();
            if ( extras != null ) {
                mYearMonth = extras.getInt( kTag_YearMonth );
                width = extras.getInt( kTag_DisplayWidth );
                height = extras.getInt( kTag_DisplayHeight );
                type = extras.getInt( kTag_PeriodicType );
            }
        }
        RelativeLayout view = (RelativeLayout)this.findViewById(R.id.fragmentBaseView);
        if (view != null) {
            // The listener and year-month are set before initViews, then the view is added to fill
            // the container.
            PeriodicalDetailFragment pv = new PeriodicalDetailFragment(this.getApplicationContext());
            pv.setOnGetActivityListener(mGetActivityListener);
            pv.setYearMonth(mYearMonth,type);
            pv.initViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            view.addView(pv,layoutParams);
            mSubView = pv;
            // The display size is assigned after the view is added; without extras both values are
            // 0.
            mSubView.DisplayWidth = width;
            mSubView.DisplayHeight = height;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume event on to the hosted view.
        mSubView.parentActivityOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // The view is told first, then the reference is dropped, and only then does the activity
        // finish destroying.
        mSubView.parentActivityOnDestroy();
        mSubView = null;
        super.onDestroy();
    }

    public void goback() {

        this.finish();
    }


    /**
     * Opens the image preview screen, passing the file path under the extra
     * "ImageFilePathIntentTag".
     */
    public void moveToPreview(String furl) {
        Intent intent = new Intent(this, ActImgPreview.class);
        intent.putExtra("ImageFilePathIntentTag", furl );
        startActivity( intent );

    }

}
