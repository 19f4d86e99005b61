/*
 * Shows the paid-content terms screen. It inflates the rule layout, sets the header title, wires
 * the menu button, and fills the text view with the user policy text that PreferenceManager holds.
 * Because the text is read once in initViews, a policy updated later shows only when the view is
 * initialized again.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.welmedex.Scheduler.R;

public class RuleFragment extends ParentLayout {
    public RuleFragment(Context context) {
        super(context);
    }

    public RuleFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        super.initViews();
        AnalyticsUtil.sendView(getClass().getSimpleName(), "有料コンテンツ規約画面");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_rule, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(v, params);

        TextView headerTitleTV = (TextView) this.findViewById(R.id.HeaderTitleTV);
        if (headerTitleTV != null) headerTitleTV.setText("利用規約");

        View menuBtn = this.findViewById(R.id.MenuBtn);
        if (menuBtn != null) menuBtn.setOnClickListener(mClickListener);

        TextView ruluTV = (TextView) this.findViewById(R.id.RuleTV);
        // The policy text comes from stored preferences, not from the layout.
        if (ruluTV != null)
            ruluTV.setText(PreferenceManager.sharedManager().getUserPolicy());
    }

    @Override
    public void releaseData() {
        // Drops this view's reference to the listener before the parent releases its data.
        mClickListener = null;
        super.releaseData();
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu button is the only id handled; clicks from any other view do nothing.
            if(v.getId() == R.id.MenuBtn) menuBtnClicked(v);

        }
    };

}
