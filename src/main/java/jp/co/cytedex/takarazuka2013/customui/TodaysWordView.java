/*
 * Custom LinearLayout that fills a daily summary panel. setInfo writes the date string, clears the
 * inflated container and rebuilds it: first the day's performances queried through
 * DatabaseManager, then friend-club ticket schedules and results (only when DataManager reports a
 * purchase), then entry tickets, then members, each section after its own header layout.
 * Performance and entry-ticket cells carry an Integer performance ID as tag, and friend cells
 * carry their data object. mClickAct copies that tag onto this view and calls the listener given
 * to setOnClickListener, so that listener reads getTag() of this view to learn what was tapped. If
 * nothing was added, the whole view is hidden.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.UtilCalendar;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import jp.co.telvivio.android.common.UtilNameToResID;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.FrResultScheduleObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.FrTicketScheduleObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MemberData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.ScheduleObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.ScheduleTodayData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TicketObjData;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.DisplayUtility;
import jp.co.welmedex.Scheduler.R;

/**
 * 今日の一言
 *
 */
public class TodaysWordView extends LinearLayout
{
	/**
	 * Stored by setOnClickListener and invoked only from mClickAct, with this view as the argument
	 * and the tapped cell's identity already copied into this view's tag.
	 */
	private View.OnClickListener mClickListener = null;
	/**
	 * Called by mFriendClickAct after the numeric tag is copied to this view; nothing fires while
	 * it is null.
	 */
	private View.OnClickListener mFriendClickListener = null;
	
    private View.OnClickListener mClickAct = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Object obj = v.getTag();
			
			// Friend ticket and friend result cells carry their data object as tag, so it is
			// forwarded unchanged without parsing.
			if (obj instanceof DatabaseObject.FrTicketScheduleObjData) {
			
				if (mClickListener != null) {
					setTag(obj);
					mClickListener.onClick(TodaysWordView.this);
				}
				
			} else if (obj instanceof DatabaseObject.FrResultScheduleObjData) {

				if (mClickListener != null) {
					setTag(obj);
					mClickListener.onClick(TodaysWordView.this);
				}
				
			} else {

				// Any other tag is treated as a performance ID; String.valueOf turns a null tag
				// into "null", which fails to parse, so such clicks return silently like any
				// non-numeric tag.
				int pfmd = 0;
				
				try {
					pfmd = Integer.parseInt(String.valueOf(v.getTag()));
				} catch (NumberFormatException e) {
					return;
				}
				
				if (mClickListener != null) {
					// Re-boxing the parsed value means this branch always hands the listener an
					// Integer tag, e.g. a tag of 1234 arrives as Integer 1234 on this view.
					setTag(Integer.valueOf(pfmd));
					mClickListener.onClick(TodaysWordView.this);
				}
			}
		}
	};
	
    private View.OnClickListener mFriendClickAct = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Same numeric-tag handling as the last branch of mClickAct, but reported to
			// mFriendClickListener.
			int pfmd = 0;
			
			try {
				pfmd = Integer.parseInt(String.valueOf(v.getTag()));
			} catch (NumberFormatException e) {
				return;
			}
			
			if (mFriendClickListener != null) {
				setTag(Integer.valueOf(pfmd));
				mFriendClickListener.onClick(TodaysWordView.this);
			}

			
		}
	};

	private View.OnTouchListener throwTouchAct = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false never consumes the event, so the child's own onTouchEvent handling
			// still runs.
			return false;
		}
	};
	
    /**
     *  コンストラクタ
     * @param context
     */
    public TodaysWordView(Context context)
    {
        super(context);
        // Every constructor must run initViews, because setInfo looks up DateTxt and
        // ContainerLayer inside the layout it inflates.
        initViews();
    }

    /**
     *  コンストラクタ
     * @param context
     * @param attrs
     */
    public TodaysWordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    /**
     *  コンストラクタ
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TodaysWordView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }
    

    @Override
	public void setOnClickListener(View.OnClickListener l)
	{
		// super is not called, so taps on this view itself do nothing; the listener fires only
		// when cells are tapped, through mClickAct.
		mClickListener = l;
	}
    
    
	/**
     *  通常時の高さを取得する
     * @return
     */
    public int getNormalHeight()
    {
        // normalHeight returns 0.0f, so this returns 0.
        return (int)normalHeight();
    }

    /**
     *  小さい時の高さを取得する
     * @return
     */
    public int getSmallHeight()
    {
        // 6 dip converted by DisplayUtility and truncated to an int.
        return smallHeight();
    }

    /**
     *  情報をセットする
     * @param today
     * @param date
     */
    public void setInfo(String today, String date, List<ScheduleObjData> valScheduleArray, List<TicketObjData> valTicketArray, List<FrTicketScheduleObjData> friendTicketArray, List<FrResultScheduleObjData> friendResultArray, List<MemberData> valMemberDataArray)
    {
    	// 今日の日付文字列を格納
    	TextView txt = (TextView)findViewById(R.id.DateTxt);
    	if (txt != null){
    		txt.setText(date);
    	}
    	
    	// 予定の一覧
    	LinearLayout container = (LinearLayout)findViewById(R.id.ContainerLayer);
    	// Without the container, nothing below runs, including the visibility update at the end.
    	if (container != null){
    		{
    			// Removing from the last index down keeps the remaining indices valid as the count
    			// shrinks; this clears everything left by an earlier setInfo call.
    			for (int i = container.getChildCount() - 1; i >= 0; i--) {
    			    container.removeViewAt(i);
    			}
    		}
    		
    		// データの設定
    		List<ScheduleTodayData> valTempArray = DatabaseManager.getInstance().selectTodayData(today);

    		// 予定を並び替え
    		for (int i = 0; i < valTempArray.size(); i++) {
    			// MainTheatresFirstComparator puts 宝塚大劇場 rows first, then 東京宝塚劇場, then all other
    			// theaters.
    			Collections.sort(valTempArray, new MainTheatresFirstComparator());
    		}
    	    
    	    List<ScheduleTodayData> valArray = valTempArray;
    		
    		if (valArray != null){
    			// Whether the last schedule cell added was a main theater; a dotted divider is
    			// inserted where a main-theater cell is followed by another theater.
    			boolean isLastSpCell = false;
    			
				for (ScheduleTodayData valData : valArray){
				
	    			// セルの追加
					View root = View.inflate(getContext(), R.layout.today_word_index, null);
					
					root.setOnClickListener(mClickAct);
					root.setBackgroundResource(R.xml.bg_today_cell);
					// This performance ID is what mClickAct parses and hands on to mClickListener.
					root.setTag(Integer.valueOf(valData.pfmsID));
					
					// 劇場名
					txt = (TextView)root.findViewById(R.id.theaterTxt);
					if (txt != null){
						txt.setText(valData.theater);
					}
					
					ImageView startEnd = (ImageView)root.findViewById(R.id.bothEndImg);
					if (startEnd != null){
						// icon 0 shows no badge, 1 the start badge and 2 the end badge; any other
						// value hides it like 0.
						switch (valData.icon) {
						case 0: // 中日No icon
							startEnd.setVisibility(View.GONE);
							break;
						case 1: // 初日 start
							startEnd.setVisibility(View.VISIBLE);
							startEnd.setImageResource(R.drawable.icon_start);
							break;
						case 2: // 千秋楽
							startEnd.setVisibility(View.VISIBLE);
							startEnd.setImageResource(R.drawable.icon_end);
							break;
						default:
							startEnd.setVisibility(View.GONE);
							break;
						}
					}
					
					// cnt counts the time cells added; a root whose cnt stays 0 is never attached
					// to the container.
					int cnt = 0;
					boolean isSpCell = false;
					
					LinearLayout himp = (LinearLayout)root.findViewById(R.id.CellContainer);
					if (himp != null){
						// 開始時間が指定されている場合
						if (valData.startTimes != null && valData.startTimes.size() != 0 || valData.icon == 0){
	
							// セルのために枠追加
							Iterator<String> iterator = valData.startTimes.iterator();
							// One cell per start time, e.g. two times give two cells and cnt 2. If
							// startTimes is empty but icon is 0, this loop adds nothing, cnt stays
							// 0 and the performance is left out.
							while (iterator.hasNext())
							{
								String startTime = iterator.next();
								View wrap = View.inflate(getContext(), R.layout.today_word_cell, null);
								
								ImageView icon = (ImageView)wrap.findViewById(R.id.iconImg);
								if (icon != null){
									// The troupe number picks the drawable by name, e.g. troupe 3
									// looks up cal_ico3.
									icon.setImageResource(UtilNameToResID.convertDrawable(getContext(), String.format("cal_ico%d", valData.troupe)));
								}
								
								txt = (TextView)wrap.findViewById(R.id.StartTimeTxt);
								if (txt != null){
									txt.setText(startTime);
								}
								
								txt = (TextView)wrap.findViewById(R.id.TitleTxt);
								if (txt != null){
									txt.setText(valData.title);
								}
								
								himp.addView(wrap);

								cnt++;
							}
							
						} else {
							
							// No start times and a non-zero icon: a single cell with a blank time
							// still shows the opening or closing-day performance.
							View wrap = View.inflate(getContext(), R.layout.today_word_cell, null);
							
							ImageView icon = (ImageView)wrap.findViewById(R.id.iconImg);
							if (icon != null){
								icon.setImageResource(UtilNameToResID.convertDrawable(getContext(), String.format("cal_ico%d", valData.troupe)));
							}
							
							txt = (TextView)wrap.findViewById(R.id.StartTimeTxt);
							if (txt != null){
								txt.setText("");
							}
							
							txt = (TextView)wrap.findViewById(R.id.TitleTxt);
							if (txt != null){
								txt.setText(valData.title);
							}
							
							himp.addView(wrap);
							
							// Any positive value lets the root be added below; only one cell
							// exists in this branch.
							cnt = 2;
						}
					}
	
					if (cnt > 0){
						// 枠を先に追加しておいて上から追加
						LinearLayout wrap = (LinearLayout)root.findViewById(R.id.TodayWordIndexView);
						if (wrap != null){
							for (int i = 0; i < wrap.getChildCount(); i++){
								View cel = wrap.getChildAt(i);
								cel.setOnTouchListener(throwTouchAct);
							}
						}
						
						// 宝塚大劇場と東京宝塚劇場の時の処理
						if (valData.theater.equals("宝塚大劇場") || valData.theater.equals("東京宝塚劇場")){
							// Only these two exact theater names count as main theaters.
							isSpCell = true;
						}
	
						// 宝塚大劇場・東京宝塚劇場の後にそれ以外の劇場が出てきた場所だけ
						if (cnt > 0 && isLastSpCell && !isSpCell){
							
							// Inflated with no parent; the 1-pixel-high FILL_PARENT params passed
							// to addView size it.
							View dotline = View.inflate(getContext(), R.layout.view_dotline, null);
							
							// 区切り線を追加
							container.addView(dotline, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
						}
						
						// セルを追加
						container.addView(root);
						
						// Only roots that were actually added update this flag, so skipped
						// performances do not affect where the divider goes.
						isLastSpCell = isSpCell;
					}
				}
    		}
    		
    		// 友の会予定
    		if (friendTicketArray != null && friendTicketArray.size() > 0 && DataManager.sharedInstance().isPurchase(getContext())){

    			// This section and the results section both need a non-empty list and a purchase
    			// reported by DataManager; the header is added before its cells.
    			View wrap = View.inflate(getContext(), R.layout.today_tomonokai_ticket_index, null);
    			container.addView(wrap);
    			
    			for (FrTicketScheduleObjData valData : friendTicketArray){
    				
    				// セルの追加
    				View cel = View.inflate(getContext(), R.layout.today_tomonokai_ticket_cell, null);

    				txt = (TextView)cel.findViewById(R.id.DateTxt);
    				
    		    	if (txt != null){
    		    		try {
    		    			
							// startDate and endDate are parsed by UtilCalendar; a ParseException
							// in either is only logged and leaves DateTxt with the layout's text.
							Calendar startCal = UtilCalendar.convertStr2CalendarWithAuto(valData.startDate);
							
							int y = startCal.get(Calendar.YEAR);
							// Calendar.MONTH is zero-based, so April comes back as 3 and is
							// shifted to 4.
							int m = startCal.get(Calendar.MONTH) + 1;
							int d = startCal.get(Calendar.DAY_OF_MONTH);
							
							// Zero-padded year/month/day followed by DateUtility's weekday string.
							String startDate = String.format("%04d/%02d/%02d%s", y, m, d, DateUtility.getWeekStr(y, m, d));
							
							
							Calendar endCal = UtilCalendar.convertStr2CalendarWithAuto(valData.endDate);
							
							y = endCal.get(Calendar.YEAR);
							m = endCal.get(Calendar.MONTH) + 1;
							d = endCal.get(Calendar.DAY_OF_MONTH);
							
							String endDate = String.format("%04d/%02d/%02d%s", y, m, d, DateUtility.getWeekStr(y, m, d));
							
							// 日付例：2013/04/01(月)
							String timestr = String.format("%s - %s", startDate, endDate);
							
							// 日付文字列設定
							txt.setText(timestr);
							
						} catch (ParseException e) {
							e.printStackTrace();
						}
    		    	}

    				
					txt = (TextView)cel.findViewById(R.id.TheaterTxt);
					if (txt != null){
						txt.setText(valData.theater);
					}
					
    				// タイトル追加
    				txt = (TextView)cel.findViewById(R.id.TitleTxt);
    				if (txt != null){
    					txt.setText(valData.title);
    				}
    				
    				// 組アイコン追加
    				ImageView iconImg = (ImageView)cel.findViewById(R.id.iconImg);
    				if (iconImg != null){
    					iconImg.setImageResource(UtilNameToResID.convertDrawable(getContext(), String.format("cal_ico%d", valData.troupe)));
    				}
    				
    				cel.setOnClickListener(mClickAct);
    				cel.setBackgroundResource(R.xml.bg_today_cell);
    				// The data object itself is the tag, so mClickAct forwards it without parsing.
    				cel.setTag(valData);
    				
    				container.addView(cel);
    			}
    		}
    		
    		// 友の会結果表
    		if (friendResultArray != null && friendResultArray.size() > 0 && DataManager.sharedInstance().isPurchase(getContext())){
    			
    			// Uses the same cell layout as the ticket section, under its own header.
    			View wrap = View.inflate(getContext(), R.layout.today_tomonokai_ticket_index2, null);
    			container.addView(wrap);
    			
    			for (FrResultScheduleObjData valData : friendResultArray){
    				
    				// セルの追加
    				View cel = View.inflate(getContext(), R.layout.today_tomonokai_ticket_cell, null);

    				// Date handling matches the friend ticket section above.
    				txt = (TextView)cel.findViewById(R.id.DateTxt);
    		    	if (txt != null){
    		    		try {
							Calendar startCal = UtilCalendar.convertStr2CalendarWithAuto(valData.startDate);
							
							int y = startCal.get(Calendar.YEAR);
							int m = startCal.get(Calendar.MONTH) + 1;
							int d = startCal.get(Calendar.DAY_OF_MONTH);
							
							String startDate = String.format("%04d/%02d/%02d%s", y, m, d, DateUtility.getWeekStr(y, m, d));
							
							
							Calendar endCal = UtilCalendar.convertStr2CalendarWithAuto(valData.endDate);
							
							y = endCal.get(Calendar.YEAR);
							m = endCal.get(Calendar.MONTH) + 1;
							d = endCal.get(Calendar.DAY_OF_MONTH);
							
							String endDate = String.format("%04d/%02d/%02d%s", y, m, d, DateUtility.getWeekStr(y, m, d));
							
							// 日付例：2013/04/01(月)
							String timestr = String.format("%s - %s", startDate, endDate);
							
							// 日付文字列設定
							txt.setText(timestr);
							
						} catch (ParseException e) {
							e.printStackTrace();
						}
    		    	}
    		    	
					txt = (TextView)cel.findViewById(R.id.TheaterTxt);
					if (txt != null){
						txt.setText(valData.theater);
					}

    				// タイトル追加
    				txt = (TextView)cel.findViewById(R.id.TitleTxt);
    				if (txt != null){
    					txt.setText(valData.title);
    				}
    				
    				// 組アイコン追加
    				ImageView iconImg = (ImageView)cel.findViewById(R.id.iconImg);
    				if (iconImg != null){
    					iconImg.setImageResource(UtilNameToResID.convertDrawable(getContext(), String.format("cal_ico%d", valData.troupe)));
    				}
    				
    				cel.setOnClickListener(mClickAct);
    				cel.setBackgroundResource(R.xml.bg_today_cell);
    				cel.setTag(valData);
    				
    				container.addView(cel);
    			}
    		}
    		
    		// エントリー予定中配列
    		if (valTicketArray != null && valTicketArray.size() > 0){
    			View wrap = View.inflate(getContext(), R.layout.today_ticket_index, null);
    			container.addView(wrap);
    			
    			for (TicketObjData valData : valTicketArray){

    				// セルの追加
    				View cel = View.inflate(getContext(), R.layout.today_ticket_cell, null);
    				
    				cel.setOnClickListener(mClickAct);
    				cel.setBackgroundResource(R.xml.bg_today_cell);
    				// Integer tag that mClickAct parses back into the performance ID.
    				cel.setTag(Integer.valueOf(valData.pfmsID));
    				
    				// 組アイコン追加
    				ImageView iconImg = (ImageView)cel.findViewById(R.id.iconImg);
    				if (iconImg != null){
    					iconImg.setImageResource(UtilNameToResID.convertDrawable(getContext(), String.format("cal_ico%d", valData.troupe)));
    				}

    				// 日付追加
    				txt = (TextView)cel.findViewById(R.id.DateTxt);
    				if (txt != null){
    					// Unpadded fields, so month 4 day 1 prints as 4/1 rather than 04/01; the
    					// month is shifted by one as above.
    					txt.setText(String.format("%d/%d/%d - %d/%d/%d", valData.sCal.get(Calendar.YEAR), valData.sCal.get(Calendar.MONTH) + 1, valData.sCal.get(Calendar.DAY_OF_MONTH),
    							valData.eCal.get(Calendar.YEAR), valData.eCal.get(Calendar.MONTH) + 1, valData.eCal.get(Calendar.DAY_OF_MONTH)));
    				}
    				
					txt = (TextView)cel.findViewById(R.id.TheaterTxt);
					if (txt != null){
						txt.setText(valData.theater);
					}
    				
    				// タイトル追加
    				txt = (TextView)cel.findViewById(R.id.TitleTxt);
    				if (txt != null){
    					txt.setText(valData.title);
    				}
    				
				    container.addView(cel);
    			}
    		}

    		// 会員配列
    		if (valMemberDataArray != null && valMemberDataArray.size() > 0){
    			View wrap = View.inflate(getContext(), R.layout.today_birthday_index, null);
    			container.addView(wrap);
    			
    			for (MemberData valData : valMemberDataArray){

    				// セルの追加
    				View cel = View.inflate(getContext(), R.layout.today_birthday_cell, null);
    				// Member cells get no click listener or tag.
    				cel.setBackgroundResource(R.xml.bg_today_cell);
    				
    				// 組アイコン追加
    				ImageView iconImg = (ImageView)cel.findViewById(R.id.iconImg);
    				if (iconImg != null){
    					// The icon comes from the member's team number rather than a troupe field.
    					iconImg.setImageResource(UtilNameToResID.convertDrawable(getContext(), String.format("cal_ico%d", valData.team)));
    				}
    				
    				// 名前設定
    				txt = (TextView)cel.findViewById(R.id.NameTxt);
    				if (txt != null){
    					txt.setText(valData.name);
    				}
    				
    				container.addView(cel);
    			}
    		}
    		
    		// Section headers count as children, so the view stays visible whenever any section or
    		// cell was added.
    		if (container.getChildCount() == 0)
    		{
    			setVisibility(View.GONE);
    		}
    		else
    		{
    			this.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    /**
     *  ビューの初期化
     */
    private void initViews()
    {
        final LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so that the FILL_PARENT params passed to addView apply;
        // setInfo later searches this tree.
        final View infoView = inflater.inflate(R.layout.todays_word_view, null, false);

        addView(infoView,
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    /**
     *  小さい時の高さを取得する
     * @return
     */
    private int smallHeight()
    {
        return (int)DisplayUtility.convertDipToFloat(getContext(), 6.0f);
    }

    /**
     *  通常時の高さを取得する
     * @return
     */
    private float normalHeight()
    {
        // Returns 0.0f regardless of state.
        float height = 0.0f;
        return height;
    }

	/**
     * 宝塚大劇場・東京宝塚劇場の予定を先頭に並べる
     */
    private class MainTheatresFirstComparator implements Comparator {
        /**
         * Returning -1 puts obj1 first. 宝塚大劇場 comes before 東京宝塚劇場, either main theater comes
         * before any other theater, and two other theaters compare as 0, so the stable
         * Collections.sort keeps them in query order.
         */
        @Override
        public int compare(Object obj1, Object obj2) {
            // obj1 is 東京宝塚劇場 and obj2 is 宝塚大劇場, so obj1 goes after.
            if (((ScheduleTodayData)obj2).theater.equals("宝塚大劇場") &&
            		((ScheduleTodayData)obj1).theater.equals("東京宝塚劇場")) {
                return 1;
            }
            if (((ScheduleTodayData)obj1).theater.equals("宝塚大劇場") && ((ScheduleTodayData)obj2).theater.equals("東京宝塚劇場")) {
                return -1;
            }
            // obj2 is a main theater and neither earlier case matched, so obj1 goes after.
            if (((ScheduleTodayData)obj2).theater.equals("宝塚大劇場") || ((ScheduleTodayData)obj2).theater.equals("東京宝塚劇場")) {
                return 1;
            }
            // Neither theater is a main theater, so they compare equal.
            if (!((ScheduleTodayData)obj1).theater.equals("宝塚大劇場") && !((ScheduleTodayData)obj1).theater.equals("東京宝塚劇場")) {
                return 0;
            }
            // Only obj1 is a main theater, so it goes first.
            return -1;
        }
    }
    
    /**
     *  TodaysWord ビューのリスナーインターフェイス
     */
    public static interface OnTodaysWordViewListener extends EventListener
    {
        /**
         *  高さの変更の開始を受け取る
         * @param newHeight
         */
        void onChangingHeight(TodaysWordView view, int newHeight);

        /**
         *  高さの変更の完了を受け取る
         * @param newHeight
         */
        void onChangedHeight(TodaysWordView view, int newHeight);
    }
}
