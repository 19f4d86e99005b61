/*
 * Builds a search form for performance schedules. Four buttons each open a pick list of troupes,
 * theaters, titles or actors, and two buttons set the date and time held in mCalendar. Each pick
 * list is queried with the other three current choices plus mCalendar, so the choices narrow one
 * another. The search button runs the combined query, hands the result list to DataManager's
 * mSearchResultDatas, returns RESULT_OK and finishes. The date and time dialogs close themselves
 * through mVisibleDialog, so that field must point at the dialog being shown.
 */
package jp.co.welmedex.Scheduler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;

// 公演マスタを検索するActivity
public class SearchPerformActivity extends BaseFragmentActivity {
    
    /**
     * These four constants index mSelectedPos and mSelectedValue. They are also the case labels in
     * showCustomDialog, which compiles because final fields with constant initializers count as
     * constant expressions.
     */
    private final int dTroupePos = 0; // 劇団データ位置
    private final int dTheaterPos = 1; // 劇場データ位置
    private final int dTitlePos = 2; // 演目データ位置
    private final int dActorPos = 3; // 出演者データ位置

    private Calendar mCalendar; // Calendarデータ

    private List<DatabaseObject.PfmsTopData> mDatas; // 公演スケジュールデータ一覧

    /**
     * Both arrays hold {year, month 1 to 12, day}. createDatePickerDialog refills them on each
     * call, and the date-change listener reads them back, subtracting 1 from the month because
     * Calendar months start at 0.
     */
    private int mMaxDate[] = new int[3];  // 最大値
    private int mMinDate[] = new int[3];  // 最小値

    private Button mTroupeSearch, mTheaterSearch, mDateBtn, mTimeBtn, mTitleSearch, mActorSearch; // LayoutXMlから取得したView一覧
    /**
     * Only slots 0 to 3 are written, by showCustomDialog. mSelectedPos gives the row preselected
     * the next time that list opens, so a list opens at row 0 until something is picked.
     */
    private int mSelectedPos[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};           // 選択したデータの位置
    private String mSelectedValue[] = {"", "", "", "", "", "", "", "", "", ""};  // 選択したデータの値

    /**
     * Set only for the date and time dialogs. Their button and cancel handlers dismiss through
     * this field instead of the dialog argument they receive.
     */
    private AlertDialog mVisibleDialog;



    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared first so that only the date and time cases leave a dialog for the show call
            // below. The list dialogs show themselves inside showCustomDialog.
            mVisibleDialog = null;
            switch (v.getId()) {
                case R.id.searchBtn: {
                    doSearch();
                } break;

                case R.id.TroupeSearch: {
                    selectTroupe();
                } break;

                case R.id.TheaterSearch: {
                    selectTheater();
                } break;

                case R.id.TitleSearch: {
                    selectTitle();
                } break;

                case R.id.ActorSearch: {
                    selectActor();
                } break;

                case R.id.sDateBtn: {
                    mVisibleDialog = (AlertDialog)createDatePickerDialog(true);
                    mVisibleDialog.setOnKeyListener(keyListener);
                } break;

                case R.id.sTimeBtn: {
                    mVisibleDialog = (AlertDialog)createTimePickerDialog(true);
                    mVisibleDialog.setOnKeyListener(keyListener);
                } break;

                default: {

                } break;
            }

            if (mVisibleDialog != null) {
                mVisibleDialog.show();
            }
        }
    };


    // 生成
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById lookup, or every lookup returns
        // null.
        this.setContentView(R.layout.act_search_perform);

        // The form starts at the current date and time.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        mTroupeSearch = (Button)findViewById(R.id.TroupeSearch);
        if (mTroupeSearch != null) {
            mTroupeSearch.setOnClickListener(mClickListener);
        }

        mTheaterSearch = (Button)findViewById(R.id.TheaterSearch);
        if (mTheaterSearch != null) {
            mTheaterSearch.setOnClickListener(mClickListener);
        }

        mDateBtn = (Button)findViewById(R.id.sDateBtn);
        if (mDateBtn != null) {
            mDateBtn.setOnClickListener(mClickListener);
        }

        mTimeBtn = (Button)findViewById(R.id.sTimeBtn);
        if (mTimeBtn != null) {
            mTimeBtn.setOnClickListener(mClickListener);
        }

        // updateBtnText calls setText on mDateBtn and mTimeBtn with no null check, so it has to
        // run after both are looked up and needs both to exist in the layout.
        updateBtnText(true);


        mTitleSearch = (Button)findViewById(R.id.TitleSearch);
        if (mTitleSearch != null) {
            mTitleSearch.setOnClickListener(mClickListener);
        }

        mActorSearch = (Button)findViewById(R.id.ActorSearch);
        if (mActorSearch != null) {
            mActorSearch.setOnClickListener(mClickListener);
        }

        View searchBtn = findViewById(R.id.searchBtn);
        if (searchBtn != null) {
            searchBtn.setOnClickListener(mClickListener);
        }
    }


    // 解放
    @Override
    protected void onDestroy() {
        if (mCalendar != null) {
            mCalendar.clear();
            mCalendar = null;
        }

        // Only a list still held here is released. doSearch nulls mDatas after handing the list to
        // DataManager, so a list that was handed off is left alone.
        if (mDatas != null) {
            for (final DatabaseObject.PfmsTopData data : mDatas) {
                if (data != null) {
                    data.releaseData();
                }
            }

            mDatas.clear();
            mDatas = null;
        }

        mMaxDate = null;
        mMinDate = null;

        mVisibleDialog = null;
        mTroupeSearch = null;
        mTheaterSearch = null;
        mDateBtn = null;
        mTimeBtn = null;
        mTitleSearch = null;
        mActorSearch = null;
        keyListener = null;
        mClickListener = null;

        super.onDestroy();
    }



    // 以下、日付選択処理系
    private Dialog createDatePickerDialog(boolean isStart) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (isStart) {

            builder.setTitle(R.string.IDS_TITLE_START_DATE);
        } else {
            builder.setTitle(R.string.IDS_TITLE_END_DATE);
        }

        // The accepted range for the OK button runs from 1 January of getMinYear to 31 December of
        // getMaxYear. The months are stored 1-based here.
        mMaxDate[0] = DateUtility.getMaxYear(getApplicationContext());
        mMaxDate[1] = 12;
        mMaxDate[2] = 31;

        mMinDate[0] = DateUtility.getMinYear();
        mMinDate[1] = 1;
        mMinDate[2] = 1;

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mVisibleDialog != null) {
                    mVisibleDialog.dismiss();
                    mVisibleDialog = null;
                }

            }
        };

        // The picker opens on mCalendar's date, and the listener re-checks every date the user
        // scrolls to.
        final DatePicker datePicker = new DatePicker(getApplicationContext());
        datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                            @Override
                            public void onDateChanged(final DatePicker view, int year, int month,
                                                      int day) {

                                // 1969 snaps forward to 1970, and any earlier year wraps to the
                                // maximum year. For example, scrolling to 1968 moves the picker to
                                // getMaxYear.
                                if (year == 1969) {
                                    year = 1970;
                                    view.updateDate(1970, month, day);
                                } else if (year < 1969) {
                                    year = DateUtility.getMaxYear(getApplicationContext());
                                    view.updateDate(year, month, day);
                                }

                                // All three calendars are set to midnight with zero milliseconds,
                                // so the range test compares whole days only.
                                GregorianCalendar selected = (GregorianCalendar)GregorianCalendar.getInstance();
                                selected.set(year, month, day, 0, 0, 0);
                                selected.set(Calendar.MILLISECOND, 0);

                                GregorianCalendar max = (GregorianCalendar)GregorianCalendar.getInstance();
                                max.set(mMaxDate[0], mMaxDate[1] - 1, mMaxDate[2], 0, 0, 0);
                                max.set(Calendar.MILLISECOND, 0);

                                GregorianCalendar min = (GregorianCalendar)GregorianCalendar.getInstance();
                                min.set(mMinDate[0], mMinDate[1] - 1, mMinDate[2], 0, 0, 0);
                                min.set(Calendar.MILLISECOND, 0);

                                // OKボタン活性化/非活性化
                                if (mVisibleDialog != null) {
                                    // BUTTON1 is the positive (set) button. It is enabled only
                                    // when min <= selected <= max, using mMinDate and mMaxDate
                                    // rather than the picker limits set further down. getButton
                                    // only works once the dialog is shown, and the listener fires
                                    // only on user changes after show.
                                    if ((selected.getTimeInMillis() >= min.getTimeInMillis())
                                        && (selected.getTimeInMillis() <= max.getTimeInMillis())) {
                                        mVisibleDialog.getButton(DialogInterface.BUTTON1).setEnabled(true);
                                    } else {
                                        mVisibleDialog.getButton(DialogInterface.BUTTON1).setEnabled(false);
                                    }
                                }

                                if (min != null) {
                                    min.clear();
                                    min = null;
                                }

                                if (max != null) {
                                    max.clear();
                                    max = null;
                                }

                                if (selected != null) {
                                    selected.clear();

                                    selected = null;
                                }
                            }
                        });

        // Hides the calendar view so only the date spinners appear.
        datePicker.setCalendarViewShown(false);

        // The deprecated Date constructor takes year-1900 and a 0-based month. So (70, 0, 1) is 1
        // January 1970 in local time, and if getMaxYear gave 2030, (130, 11, 31) is 31 December
        // 2030.
        Date min = new Date(70, 0, 1);
        Date max = new Date(DateUtility.getMaxYear(getApplicationContext()) - 1900, 11, 31);

        final long minDate = min.getTime();
        final long maxDate = max.getTime();

        datePicker.setMinDate(minDate);
        datePicker.setMaxDate(maxDate);
        builder.setView(datePicker);
        builder.setOnCancelListener(cancelListener);
        builder.setPositiveButton(getResources().getString(R.string.IDS_BTN_SET), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only year, month and day change, and the hour and minute in mCalendar are kept.
                // updateBtnText then refreshes both button labels.
                mCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                updateBtnText(true);
                mVisibleDialog.dismiss();
            }
        });

        // Cancelボタン
        builder.setNegativeButton(getResources().getString(R.string.IDS_BTN_CANCEL_JA), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mVisibleDialog.dismiss();
            }
        });

        return builder.create();
    }

    private Dialog createTimePickerDialog(boolean isStart) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mVisibleDialog.dismiss();
            }
        };

        final TimePicker timePicker = new TimePicker(getApplicationContext());
        // Uses 24-hour mode, matching the %02d:%02d label written by updateBtnText.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
        builder.setView(timePicker);
        builder.setOnCancelListener(cancelListener);
        builder.setPositiveButton(getResources().getString(R.string.IDS_BTN_SET), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the hour and minute change, and the date already in mCalendar is kept.
                mCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                mCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                updateBtnText(true);
                mVisibleDialog.dismiss();
            }
        });

        // Cancelボタン
        builder.setNegativeButton(getResources().getString(R.string.IDS_BTN_CANCEL_JA), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mVisibleDialog.dismiss();
            }
        });

        return builder.create();
    }

    private void removePickerDialog(final int id) {
        try {
            removeDialog(id);
        } catch (Exception e) {

        }
    }

    private void updateBtnText(boolean isStart) {
        // A year past the maximum is clamped to 31 December of the maximum year at 23:59. For
        // example, with a maximum of 2030, 2031-05-10 10:00 becomes 2030-12-31 23:59.
        if (mCalendar.get(Calendar.YEAR) > DateUtility.getMaxYear(getApplicationContext())) {
            mCalendar.set(DateUtility.getMaxYear(getApplicationContext()), 11, 31, 23, 59, 0);
        }

        // MONTH is 0-based, so March (2) shows as 3月. The time is zero-padded, so 9:05 shows as
        // "09:05".
        String date = String.format("%d年%d月%d日", mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH));
        String time = String.format("%02d:%02d", mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
        mDateBtn.setText(date);
        mTimeBtn.setText(time);


    }



    private void doSearch() {
        // Empty criteria go to the query exactly as stored. mDatas is nulled once DataManager
        // holds the list, so onDestroy will not call releaseData on results the caller still
        // needs.
        mDatas = DatabaseManager.getInstance().selectPfmsTopSearchResult(mSelectedValue[dTroupePos], mSelectedValue[dTheaterPos], mCalendar, mSelectedValue[dTitlePos], mSelectedValue[dActorPos]);
        DataManager.sharedInstance().mSearchResultDatas = mDatas;

        mDatas = null;

        // The calling screen gets RESULT_OK and reads the results from DataManager's
        // mSearchResultDatas, not from an intent.
        this.setResult(RESULT_OK);
        finish();
    }

    private void selectTroupe() {
        // The troupe list is filtered by the current theater, date/time, title and actor. A null
        // result shows nothing. Clearing the list afterwards leaves the dialog intact, because
        // toArray copied the entries into a new array.
        List<String> troupeList = DatabaseManager.getInstance().selectTroupe(mSelectedValue[dTheaterPos], mCalendar, mSelectedValue[dTitlePos], mSelectedValue[dActorPos]);
        if(troupeList != null) {
            showCustomDialog(troupeList.toArray(new String[0]), dTroupePos);
            troupeList.clear();
        }
    }

    private void selectTheater() {
        List<String> theaterList = DatabaseManager.getInstance().selectTheater(mSelectedValue[dTroupePos], mCalendar, mSelectedValue[dTitlePos], mSelectedValue[dActorPos]);
        if(theaterList != null) {
            showCustomDialog(theaterList.toArray(new String[0]), dTheaterPos);
            theaterList.clear();
        }
    }

    private void selectTitle() {
        List<String> titleList = DatabaseManager.getInstance().selectTitle(mSelectedValue[dTroupePos], mSelectedValue[dTheaterPos], mCalendar, mSelectedValue[dActorPos]);
        if(titleList != null) {
            showCustomDialog(titleList.toArray(new String[0]), dTitlePos);
            titleList.clear();
        }
    }

    private void selectActor() {
        // Same pattern as the other three select methods: the actor list is filtered by the other
        // three choices and mCalendar.
        List<String> actorList = DatabaseManager.getInstance().selectActor(mSelectedValue[dTroupePos], mSelectedValue[dTheaterPos], mCalendar, mSelectedValue[dTitlePos]);
        if(actorList != null) {
            showCustomDialog(actorList.toArray(new String[0]), dActorPos);
            actorList.clear();
        }
    }

    // アラート表示（カスタム版）
    private void showCustomDialog(final String datas[], final int posStatus) {
        // Shows a single-choice list with the previous choice for this slot preselected. Any tap
        // stores the index and value, sets the matching button's text, and closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        final DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The bounds check keeps an out-of-range index from being stored. Out-of-range
                // taps still dismiss the dialog.
                if (which >= 0 && which < datas.length) {
                    mSelectedPos[posStatus] = which;
                    mSelectedValue[posStatus] = datas[which];


                    switch (posStatus) {
                        case dTroupePos: {
                            if (mTroupeSearch != null) {
                                mTroupeSearch.setText(datas[which]);
                            }
                        }
                        break;

                        case dTheaterPos: {
                            if (mTheaterSearch != null) {
                                mTheaterSearch.setText(datas[which]);
                            }
                        }
                        break;

                        case dTitlePos: {
                            if (mTitleSearch != null) {
                                mTitleSearch.setText(datas[which]);
                            }
                        }
                        break;

                        case dActorPos: {
                            if (mActorSearch != null) {
                                mActorSearch.setText(datas[which]);
                            }
                        }
                        break;

                        default: {

                        }
                        break;

                    }
                }

                dialog.dismiss();
            }
        };

        alertDialogBuilder.setTitle(R.string.EDIT_SCHEDULE_LABEL_REPEAT);
        alertDialogBuilder.setSingleChoiceItems(datas, mSelectedPos[posStatus], itemListener);
        // Shares the key listener with the date and time dialogs.
        alertDialogBuilder.setOnKeyListener(keyListener);
        alertDialogBuilder.create().show();
    }

    /**
     * Consumes only the release of the search key, so it does not reach the dialog's default key
     * handling. Its press and all other keys return false and are handled normally.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP ) {
                return true;
            }else{
                return false;
            }
        }
    };

}
