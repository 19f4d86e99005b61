/*
 * An index list screen that only sets mCategory1Type to 1 and otherwise keeps the inherited
 * behaviour.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.util.AttributeSet;

public class PerformanceFragment extends IndexListFragment {

	public PerformanceFragment(Context context) {
		super(context);
	}

	public PerformanceFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PerformanceFragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		// Assigned before super.initViews() so the value is already in place while the inherited
		// setup runs.
		mCategory1Type = 1;
		super.initViews();
	}
	
	@Override
	public void releaseData() {
		super.releaseData();
	}
}
