/*
 * Builds a fixed grid of 42 empty cell containers (7 columns by 6 rows) at construction, plus
 * weekday labels and separator lines, and later finds each of them by its integer tag. On a layout
 * change it sizes the header and cells from the view width. reloadData then asks the
 * OnCalendarListener for the year, the month and one view per cell, and fills the leading and
 * trailing cells with days of the neighbouring months. Rows the month doesn't reach are hidden,
 * and the listener hears the resulting height and when drawing ends. Weekday values used
 * internally run from 1 (Sunday) to 7 (Saturday), and convertWeekDay maps them to columns
 * according to mBeginWeekDay.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EventListener;
import java.util.GregorianCalendar;

import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.DisplayUtility;
import jp.co.welmedex.Scheduler.R;

/**
 * カレンダー
 *
 * ７列６行（７×６）のレイアウトを作成する。
 *
 */
public class CalendarView extends RelativeLayout {
	/*
	 * 定数
	 */
	public static final int kSundayBegin = 1;
	/**
	 * Values for mBeginWeekDay: convertWeekDay maps weekdays to columns by them, and
	 * createWeekDayViews picks the header label array by them.
	 */
	public static final int kMondayBegin = 2;

	/*
	 * インターフェイス
	 */
	public interface OnCalendarListener extends EventListener {
		/**
		 * 表示年のリクエスト
		 * @param cView
		 * @return
		 */
		int onShowYear(CalendarView cView);
		
		/**
		 * 表示月のリクエスト
		 * @param cView
		 * @return
		 */
		int onShowMonth(CalendarView cView);
		
		/**
		 * Viewの更新リクエスト
		 * @param cView				カレンダービュー
		 * @param view				前回更新時のView
		 * @param year				対象年
		 * @param month				対象月
		 * @param day				対象日
		 * @param weekday			対象曜日
		 * @param width				横幅
		 * @param height			縦幅
		 * @return
		 */
		public View onDayView(CalendarView cView, View view, int year, int month, int day, int weekday, int width, int height);

		/**
		 * 高さの変化通知
		 * @param cView				カレンダービュー
		 * @param height			変化後の高さ
		 */
		public void onChangedHeight(CalendarView cView, int height);
		
		/**
		 * View描画完了
		 */
		public void onFinishDrawing();
	}
	
	/*
	 * 定数
	 */
	// ７列
	private static final int dColNum = 7;
	// 行数
	private static final int dRowNum = 6;
	//　曜日行の高さの比率
	private static final float dWeekDayHeightRate = 2;
	//　日付行の高さの比率
	private static final float dDayHeightRate = 1.14f;
	// 線の幅
	private static final float dLineWidth = 1;
	
	/*
	 * プロパーティ
	 */
	// 表示年
	private int mYear;
	// 表示月
	private int mMonth;
	// 曜日表示行の高さ
	private float mWeekDayHeight;
	// 週の始まり曜日
	private int mBeginWeekDay = kSundayBegin;
	
	/*
	 * プロパーティ
	 */
	// デリゲート
	private OnCalendarListener mListener;
	
	/*
	 * 初期化
	 */
	/**
	 * コンストラクター
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		// Cells are added before labels and lines, all at size 0x0; nothing is placed until
		// onLayout sizes them.
		super(context, attrs, defStyle);
		
		// 7x6のViewの生成
		createDaysView();
		
		// 曜日のViewの生成
		createWeekDayViews();
	}

	/**
	 * コンストラクター
	 * @param context
	 * @param attrs
	 */
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 7x6のViewの生成
		createDaysView();
		
		// 曜日のViewの生成
		createWeekDayViews();
	}

	/**
	 * コンストラクター
	 * @param context
	 */
	public CalendarView(Context context) {
		super(context);

		// 7x6のViewの生成
		createDaysView();
		
		// 曜日のViewの生成
		createWeekDayViews();
	}
	
	/*
	 * Override
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// レイアウトが変わった場合に再計算する
		if (changed) {
			int w = r - l;

			// The header must be laid out first because it sets mWeekDayHeight, which
			// layoutDaysView uses as the grid's top offset and for the vertical line heights.
			layoutWeekDayView(w);
			layoutDaysView(w, (int)mWeekDayHeight);

			// データリロード
			reloadData(); 
		}
	}
	
	/**
	 * 指定日付のViewを取得する。
	 * @param day					対象日
	 * @return
	 */
	public View dayViewAtDay(int day) {
		// Walks forward from day 1, starting at the weekday of the 1st of the month last loaded by
		// reloadData, and moves to the next row after a day in the last column. Returns the cell's
		// first child, or null if the cell is empty or day is below 1.
		int rowNum = 0;
		int md = weekDay(mYear, mMonth, 1);
		
		for (int i=1; i<=day; i++) {
			int col = convertWeekDay(md);

			if (i == day) {
				RelativeLayout cellView = dayView(rowNum, col);

				if (cellView.getChildCount() > 0) {
					return cellView.getChildAt(0);
				}
				break;
			}
			else {
				// col is recomputed from md on the next pass, so this increment only detects that
				// the day sat in column 6.
				col++;
				if (col == dColNum) {
					rowNum++;
				}
				// Wraps weekday 7 (Saturday) back to 1 (Sunday).
				if (md == 7) {
					md = 1;
				}
				else {
					md++;
				}
			}
		}
		
		return null;
	}
	
	/*
	 * Public Method
	 */
	/**
	 * データリロード
	 */
	public void reloadData() {
		// Without a listener nothing is loaded and no callbacks fire.
		if (mListener == null) {
			return;
		}

		// 表示年・月の取得
		mYear = mListener.onShowYear(this);
		// The listener returns months 1-12, but mMonth is kept 0-11 for GregorianCalendar; +1 is
		// added back whenever a month goes to DateUtility or the listener.
		mMonth = mListener.onShowMonth(this) - 1;
		
		// 曜日タグ
		int md = weekDay(mYear, mMonth, 1);
		
		// 当月の日数
		int dayCount = DateUtility.dayLength(mYear, mMonth+1);
		
		// 初期行
		int rowNum = 0;
		// Places each day of the month. The column comes from its weekday, and the row starts at 0
		// and advances after a day whose weekday value is 7.
		for (int i=1; i<=dayCount; i++) {
			// 変化列
			int col = convertWeekDay(md);
			
			// 日セルビューを取得する。
			RelativeLayout cellView = dayView(rowNum, col);
			
			// サイズ、子ビュー
			ViewGroup.LayoutParams params = cellView.getLayoutParams();

			// 子ビュー
			View childView = cellView.getChildAt(0);
			
			// 可視状態
			cellView.setVisibility(View.VISIBLE);

			// リスナーへリクエスト Viewが変わる場合もあるsetTagは持ち回らない
			View retView = mListener.onDayView(
				this, 
				childView,	// 表示のView 
				mYear, 		// 表示の年 
				mMonth + 1, // 表示の月
				i, 			// 表示の日付
				col + 1,	// 曜日 
				params.width, params.height);
			
			// When the cell already holds a view, that view and the returned one are both cast to
			// DayCell. If either their mHasEvents or their mHasBirth flags match, the old child is
			// removed and the returned view is added below; otherwise the existing child stays.
			if (cellView != null && childView != null && retView != null) {
				DayCell cell = (DayCell)childView;
				if ((cell.mHasEvents == ((DayCell)retView).mHasEvents)
						|| (cell.mHasBirth == ((DayCell)retView).mHasBirth)) {
					cellView.removeAllViews();
				}
			}
			// まだViewが付いていない場合
			if (cellView.getChildCount() <= 0) {
				// The returned view fills the cell container.
				cellView.addView(retView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}
			
			// The row advances after weekday value 7 whatever mBeginWeekDay is, and the weekday
			// then wraps to 1.
			if (md == 7) {
				rowNum++;
			}
			if (md == 7) {
				md = 1;
			}
			else {
				md++;
			}
		}
		 
		// 前月表示
		int pYear = mYear;
		int pMonth = mMonth - 1;
		// January (mMonth 0) wraps to December (11) of the previous year.
		if (mMonth == 0) {
			pYear--;
			pMonth = 11;
		}
		int pDayCnt = DateUtility.dayLength(pYear, pMonth+1);
		md = weekDay(mYear, mMonth, 1);	// 今月の最初の曜日
		// Fills row 0 from right to left, starting at the column before the 1st, with the previous
		// month's last days. If the 1st is a Wednesday (md 4, column 3 with a Sunday start) and
		// the previous month has 31 days, columns 2, 1 and 0 get 31, 30 and 29.
		for (int i=convertWeekDay(md)-1; i>=0; i--, --pDayCnt) {
			RelativeLayout cellView = dayView(0, i);
			ViewGroup.LayoutParams params = cellView.getLayoutParams();
			View childView = cellView.getChildAt(0);
			cellView.setVisibility(View.VISIBLE);
			
			// リスナーへリクエスト Viewが変わる場合もあるsetTagは持ち回らない
			View retView = mListener.onDayView(this, childView, pYear, pMonth + 1, pDayCnt, i+1, params.width, params.height); 

			if (cellView != null && childView != null && retView != null) {
				DayCell cell = (DayCell)childView;
				if ((cell.mHasEvents == ((DayCell)retView).mHasEvents)
						|| (cell.mHasBirth == ((DayCell)retView).mHasBirth)) {
					cellView.removeAllViews();
				}
			}
			// まだViewが付いていない場合
			if (cellView.getChildCount() <= 0) {
				cellView.addView(retView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}
		}
		
		// 次月表示
		int nYear = mYear;
		int nMonth = mMonth + 1;
		// December (mMonth 11) rolls over to January (0) of the next year.
		if (nMonth == 12) {
			nYear++;
			nMonth = 0;
		}
		int nIndex = 1;
		// Fills the rest of the last day's row with days 1, 2, … of the next month. If the last
		// day lands in column 6, the start index is 7 and nothing is filled.
		for (int i=convertWeekDay(weekDay(mYear, mMonth, dayCount))+1; i<dColNum; i++, nIndex++) {
			RelativeLayout cellView = dayView(rowNum, i);
			if (cellView == null) break;
			ViewGroup.LayoutParams params = cellView.getLayoutParams();
			View childView = cellView.getChildAt(0);
			cellView.setVisibility(View.VISIBLE);

			// リスナーへリクエスト Viewが変わる場合もあるsetTagは持ち回らない
			View retView = mListener.onDayView(this, childView, nYear, nMonth + 1, nIndex, i+1, params.width, params.height);
			
			if (cellView != null && childView != null && retView != null) {
				DayCell cell = (DayCell)childView;
				if ((cell.mHasEvents == ((DayCell)retView).mHasEvents)
						|| (cell.mHasBirth == ((DayCell)retView).mHasBirth)) {
					cellView.removeAllViews();
				}
			}
			// まだViewが付いていない場合
			if (cellView.getChildCount() <= 0) {
				cellView.addView(retView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}
		}
		
		// 行数
		int rowCnt = rowMaxNum();
		// Rows past the month's last row are made INVISIBLE, so they keep their layout space; the
		// height reported below is what signals the shorter size.
		if (rowCnt < dRowNum) {
			for (int i=rowCnt; i<dRowNum; i++) {
				for (int j=0; j<dColNum; j++) {
					dayView(i, j).setVisibility(View.INVISIBLE);
				}
			}
		}
		
		// 高さが変わった通知
		LayoutParams params = (LayoutParams)dayView(rowCnt-1, 0).getLayoutParams();
		// Height down to the bottom of the last used row: that row's first cell topMargin plus its
		// height. The listener is told only when this differs from the height in this view's
		// layout params.
		int h = params.topMargin + params.height;
		if (h != getLayoutParams().height) {
			if (mListener != null) {
				mListener.onChangedHeight(this, h);
			}
		}
		
		// Called after every reload that has a listener, whether or not the height changed.
		if (mListener != null) {
			mListener.onFinishDrawing();
		}
	}
	
	/**
	 * リスナーの設定
	 * @param listener
	 */
	public void setOnCalendarListener(OnCalendarListener listener) {
		mListener = listener;
	}
	
	/*
	 * Private Method
	 */
	/**
	 * 曜日(1-7)を週の始まり曜日に合わせた列番号(0-6)へ変換する
	 * @param weedDay
	 * @return
	 */
	private int convertWeekDay(int weedDay/*1-7*/) {
		// With a Sunday start, 1 (Sunday) to 7 (Saturday) map to columns 0 to 6. With a Monday
		// start, 2 (Monday) maps to 0, 7 to 5 and 1 (Sunday) to 6. Any other mBeginWeekDay returns
		// the value unchanged.
		if (mBeginWeekDay == kSundayBegin) {
			weedDay--;
		}
		else if (mBeginWeekDay == kMondayBegin) {
			if (weedDay == 1)
				weedDay += 5;
			else
				weedDay -= 2;
		}
		return weedDay;
	}
	
	/**
	 * 指定日の曜日を取得
	 * @param year
	 * @param month
	 * @param day
	 * @return 1-7				(SUN-SAT)
	 */
	private int weekDay(int year, int month, int day) {
		// GregorianCalendar takes a 0-based month, so callers pass mMonth as is; DAY_OF_WEEK
		// yields 1 for Sunday to 7 for Saturday.
		GregorianCalendar calender = new GregorianCalendar(year, month, day);
		int wetDay = calender.get(GregorianCalendar.DAY_OF_WEEK)/* 1-7 */;
		calender.clear();
		return wetDay;
	}
	
	/**
	 * 日付のセルビューを取得する
	 * @param row				行数
	 * @param col				列数
	 * @return
	 */
	private RelativeLayout dayView(int row, int col) {
		// Cells carry tags 101 to 142 in row-major order, so row 1, column 3 is 1*7+3+101 = 111.
		// findViewWithTag compares with equals, so the boxed int tag matches.
		return (RelativeLayout)findViewWithTag(row*dColNum+col+101); 
	}

	/**
	 * 最大行数の取得
	 * @return
	 */
	private int rowMaxNum() {
		// 一月の日数
		int dayCount = DateUtility.dayLength(mYear, mMonth+1);
		
		// 行
		int rw = 0;
		
		// 最初の曜日
		int w = weekDay(mYear, mMonth, 1);
		
		// 日の数だけ行う
		for (int i=1; i<=dayCount; i++) {
			int tw = convertWeekDay(w);

			// A new row is counted after each day in the last column, except the month's final
			// day, and one more is added for the last row. A 28-day February starting on Sunday
			// (Sunday start) gets rows from days 7, 14 and 21 but not 28, giving 3 + 1 = 4; a
			// 31-day month starting on Saturday gives 6.
			if (tw + 1 == dColNum) {
				if (i != dayCount)
					rw++;
			}
			
			if (w == 7)
				w = 1;
			else
				w++;
		}

		// 最終行を追加する。
		rw++;
		return rw;
	}

	/*
	 * Cell
	 */
	private void createWeekDayViews() {
		Context context = getContext();
		
		int rowNum = 201;
		String []msgList;
		
		// The label array is chosen once, at construction, from mBeginWeekDay and must hold at
		// least seven entries.
		if (mBeginWeekDay == kSundayBegin) {
			msgList = getResources().getStringArray(R.array.IDS_MSG_WEEKLIST1_EN);
		}
		else if (mBeginWeekDay == kMondayBegin) {
			msgList = getResources().getStringArray(R.array.IDS_MSG_WEEKLIST2_EN);
		}
		else {
			msgList = null;
		}

		for (int i=0; i<dColNum; i++, rowNum++) {
			TextView textView = new TextView(context);
			textView.setTag(rowNum);
			textView.setText(msgList[i]);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(10);
			textView.setTypeface(Typeface.SERIF);
			
			// 曜日
			int w = convertWeekDay(i+1)+1;
			// With a Sunday start, w equals i+1, so column 0 gets the Sunday colour and column 6
			// the Saturday colour.
			if (w == 1) {
				textView.setTextColor(getResources().getColor(R.color.color_textSunday));
			}
			else if (w == 7) {
				textView.setTextColor(getResources().getColor(R.color.color_textSaturday));
			}
			else {
				textView.setTextColor(getResources().getColor(R.color.color_text));
			}
			
			// テキストビューの追加
			addView(textView, new RelativeLayout.LayoutParams(0, 0));
		}
		
		// Full-width line under the header row, sized by layoutWeekDayView.
		FrameLayout lView = new FrameLayout(context);
		lView.setTag(2001);
		lView.setBackgroundResource(R.color.color_stdTxtColor);
		addView(lView, new RelativeLayout.LayoutParams(0, 0));
	}

	/**
	 * 曜日のレイアウト
	 * @param w
	 */
	private void layoutWeekDayView(int w) {
		// 曜日行の幅
		float width = widthDayView(w);
		// 高さ
		mWeekDayHeight = width/dWeekDayHeightRate;
		// The header height is half a column width: a 101.7 px column gives about 50.9, truncated
		// to 50 when applied.
		int rowNum = 201;
		
		for (int i=0; i<dColNum; i++, rowNum++) {
			TextView textView = (TextView)findViewWithTag(rowNum);
			LayoutParams params = (LayoutParams) textView.getLayoutParams();
			params.width = (int) width;
			params.height = (int) mWeekDayHeight;
			// Each label starts after one leading line width plus one line width per earlier
			// column.
			params.leftMargin = (int) ((i*width) + (lineWidth() * i) + lineWidth());
			params.topMargin = 0;
			textView.setLayoutParams(params);
		}
			
		FrameLayout lView = (FrameLayout)findViewWithTag(2001);
		LayoutParams params = (LayoutParams) lView.getLayoutParams();
		params.width = w;
		params.height = (int)lineWidth();
		params.leftMargin = 0;
		params.topMargin = (int) mWeekDayHeight;
		lView.setLayoutParams(params);
	}
	
	/**
	 * 日セルのレイアウト
	 * @param width				横幅
	 * @param topMargin			開始位置
	 */
	private void layoutDaysView(int width, int topMargin) {
		float w = widthDayView(width);
		// The cell height is the column width divided by 1.14, so a 101.7 px column gives about
		// 89.2.
		float h = w/dDayHeightRate;
		int rowNum = 101;
		// レイアウト位置
		for (int i=0; i<dRowNum; i++) {
			for (int j=0; j<dColNum; j++, rowNum++) {
				RelativeLayout cellView = (RelativeLayout)findViewWithTag(rowNum);
				LayoutParams params = (LayoutParams) cellView.getLayoutParams();
				// One line thickness is added to width and height, so each cell reaches the start
				// of the next one and covers the separator between them.
				params.width = (int) (w + lineWidth());
				params.height = (int) (h + lineWidth());
				params.leftMargin = (int) (j*w + lineWidth() * j + lineWidth());
				params.topMargin = (int) ((i*h + lineWidth() * i + lineWidth())) + topMargin;
				cellView.setLayoutParams(params);
			}
		}

		// レイアウト位置
		rowNum = 1001;
		for (int i=0; i<dRowNum; i++, rowNum++) {
			FrameLayout lView = (FrameLayout)findViewWithTag(rowNum);
			LayoutParams params = (LayoutParams) lView.getLayoutParams();
			params.width = width;
			params.height = (int)lineWidth();
			params.leftMargin = 0;
			// One line below each of the six rows, shifted down by the header height.
			params.topMargin = (int)((i+1) * h + (int)(lineWidth() * (i+1))) + topMargin;
			lView.setLayoutParams(params);
		}

		// 縦線
		rowNum = 10001;
		// Six dotted lines separate the seven columns. Each starts halfway down the header and
		// spans seven cell heights plus half the header.
		for (int i=0; i<dRowNum; i++, rowNum++) {
			DotLineView dView = (DotLineView)findViewWithTag(rowNum);
			LayoutParams params = (LayoutParams) dView.getLayoutParams();
			params.width = (int) lineWidth();
			params.height = (int) (7*h) + (int)(mWeekDayHeight/2 );
			params.leftMargin = (int) ((i+1) * w + lineWidth() * (i) + lineWidth());
			params.topMargin = (int)(mWeekDayHeight/2);
			dView.setLayoutParams(params);
		}

		// A view event goes through AnalyticsUtil on every grid layout pass, which happens each
		// time onLayout sees a change.
		AnalyticsUtil.sendView("CalendarView", "TagLog");
	}
	
	/*
	 * Utility
	 */
	/**
	 * 曜日ビューの幅
	 * @param w
	 * @return
	 */
	private float widthDayView(int w) {
		// The width left after eight lines (one before each column and one after the last) is
		// split by seven: 720 px with a 1 px line gives (720 - 8) / 7 ≈ 101.7.
		return (w - (lineWidth() * (dColNum+1))) / dColNum;
	}
	
	/**
	 * 横線の高さの取得
	 * @return
	 */
	private float lineWidth() {
		// Line thickness from DisplayUtility for dLineWidth, recomputed on each call.
		return DisplayUtility.convertDipToFloat(getContext(), dLineWidth);
	}

	/**
	 * 表示セルを生成する。
	 */
	private void createDaysView() {
		// Cell tags run from 101, row by row, matching the formula in dayView.
		int rowNum = 101;
		for (int i=0; i<dRowNum; i++) {
			for (int j=0; j<dColNum; j++, rowNum++) {
				createDayView(i, j, rowNum);
			}
		}

		// 線用のView (外枠 + 横線）
		rowNum = 1001;
		for (int i=0; i<dRowNum; i++, rowNum++) {
			FrameLayout lView = new FrameLayout(getContext());
			lView.setTag(rowNum);
			lView.setBackgroundResource(R.color.color_stdTxtColor);
			addView(lView, new RelativeLayout.LayoutParams(0, 0));
		}
		
		// 縦線用
		rowNum = 10001;
		// Vertical separators use setOrientation(true), with dot interval and length derived from
		// DisplayUtility.
		for (int i=0; i<dRowNum; i++, rowNum++) {
			DotLineView dotLine = new DotLineView(getContext());
			dotLine.setTag(rowNum);
			dotLine.setColor(getResources().getColor(R.color.color_line_vert));
			dotLine.setOrientation(true);
			dotLine.setInterval(DisplayUtility.convertDipToFloat(getContext(), 2));
			dotLine.setDotLength(DisplayUtility.convertDipToFloat(getContext(), 1));
			addView(dotLine, new RelativeLayout.LayoutParams(0, 0));
		}
	}

	/**
	 * 表示セルを生成する。
	 * @param row			行数
	 * @param col			列数
	 */
	private void createDayView(int row, int col, int rowNum) {
		// Stays empty until reloadData adds the listener's view.
		RelativeLayout cellView = new RelativeLayout(getContext());
		cellView.setTag(rowNum);
		addView(cellView, new RelativeLayout.LayoutParams(0, 0));
	}
}
