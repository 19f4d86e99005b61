/*
 * Lists the monthly periodical issues that appear in the standard purchase history. initViews
 * loads rows with selectPeriodical(0) and keeps only those whose yearMonth occurs in the stored
 * history string. It then hides the list and shows a message when nothing is left, and binds the
 * rows through the inner adapter. A tap opens the detail screen for that row's yearMonth.
 * releaseData releases every row and nulls the list, so no adapter or click call may follow it.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cytedex.takarazuka2013.customui.TextSizeChangeLabel;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class PeriodicalListFragment extends ListFragment {

	public PeriodicalListFragment(Context context) {
		super(context);
	}

	public PeriodicalListFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PeriodicalListFragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Null until initViews runs and again after releaseData; getCount, onItemClicked and
	 * releaseData all dereference it.
	 */
	private List<DatabaseObject.PeriodicalData> mDataSource = null;

	@Override
	public void initViews() {
		super.initViews();
		AnalyticsUtil.sendView("PeriodicalListFragment",
				"スケジューラー通信画面");
		setTitle("スケジューラ通信");
		mDataSource = new ArrayList<DatabaseObject.PeriodicalData>();

		// Argument 0 selects this list's rows; the Lite screen passes 1 here and to the detail
		// screen.
		List<DatabaseObject.PeriodicalData> data = DatabaseManager.getInstance()
				.selectPeriodical(0);
		DebugLog.d("", "" + data.size());
		String history = PreferenceManager.sharedManager()
				.getStdPurchaseYmHistory();
		DebugLog.i("periodical", "history = " + history);
		for (DatabaseObject.PeriodicalData dat : data) {

			// A substring match: a yearMonth of 201305 is kept when the text "201305" occurs
			// anywhere in history, whatever separators surround it.
			if (history.indexOf(String.valueOf(dat.yearMonth)) != -1) {
				mDataSource.add(dat);
			}
		}

		// Reached either because the query returned nothing or because no row matched the history.
		if (mDataSource.size() == 0) {
			// 該当するデータがない
			View listView = this.findViewById(R.id.listView);
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}

			String message = "";
			String messageAlert = "";
			// The purchase check only chooses the wording; the list stays hidden in both branches.
			if (!DataManager.sharedInstance().isPurchase(getActivity(),
					DataManager.ITEM_TYPE_STANDARD)) {
				message = "有料コンテンツ（スタンダードプラン）を購読すると、『スケジューラ通信（月刊）』を読むことができます。";
				// Only the unpurchased branch sets the alert text; in the purchased branch the
				// alert view is still shown, but with empty text.
				messageAlert = "※ライトプランの方はスケジューラ通信ライトをお読みいただけます。";
			} else {
				message = "購読可能な\n" + "『スケジューラ通信』は\nありません。";
			}
			TextView tvNullMessage = (TextView) this
					.findViewById(R.id.nullMsgTV);
			if (tvNullMessage != null) {
				tvNullMessage.setText(message);
				tvNullMessage.setVisibility(View.VISIBLE);
			}
			TextView tvNullAlert = (TextView) this
					.findViewById(R.id.nullAlertMsgTV);
			if (tvNullAlert != null) {
				tvNullAlert.setText(messageAlert);
				tvNullAlert.setVisibility(View.VISIBLE);
			}
		}



		// The adapter is set even when the list is empty, so getCount returns 0 and no rows are
		// built.
		SimpleAdapter mAdapter = new SimpleAdapter();
		setAdapter(mAdapter);
	}

	@Override
	public void releaseData() {
		// Each row is released before the list reference is dropped, and the parent cleanup runs
		// last.
		for (DatabaseObject.PeriodicalData data : mDataSource) {
			data.releaseData();
		}
		mDataSource = null;
		super.releaseData();
	}

	@Override
	public void onItemClicked(int position) {
		// Ignores taps on an empty list; otherwise the position indexes mDataSource directly,
		// matching getItemId.
		if (mDataSource.size() == 0)
			return;
		int yearmonth = mDataSource.get(position).yearMonth;
		((MainActivity) this.getActivity()).startPeriodicalDateilActivity(
				yearmonth, 0);
	}

	/**********************************************************************
	 * Class
	 **********************************************************************/

	private class SimpleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataSource.size();
		}

		@Override
		public Object getItem(int pos) {
			return mDataSource.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is ignored, so no row view is
			// reused.
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.cell_simple_list, null);

			TextSizeChangeLabel tvMessage = (TextSizeChangeLabel) view
					.findViewById(R.id.SimpleCellTxt);
			if (tvMessage != null) {
				tvMessage.setText(mDataSource.get(pos).title);
				// Called after setText so that the refresh acts on the new title.
				tvMessage.refresh();
			}

			return view;
		}
	}
}
