/*
 * Edits one memo entry inside a DatabaseObject.UserData that the caller passes in the intent, and
 * hands the whole updated object back as the activity result. The int extra under dMemo2Key picks
 * the mode: a negative index (or a missing extra, which reads as -1) adds a new memo, and an index
 * of zero or more replaces that entry. The text watcher and onCreate both call reloadDoneButton,
 * so Done is enabled only while the memo field holds text. On Done, the entry gets the current
 * local time, goes into mUserData.objDatas, and is returned with RESULT_OK. The text size comes
 * from the character-size preference.
 */
package jp.co.welmedex.Scheduler;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.GregorianCalendar;

import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public class MemoActivity extends BaseFragmentActivity {
    /**
     * Extra key used in both directions: the caller's intent carries the serializable UserData
     * under it, and the result intent returns the updated UserData under the same key.
     */
    public static final String dMemoKey = "MemoKey";
    /**
     * Extra key for the int position of the memo to edit; a missing value is read as -1, which
     * means append a new memo.
     */
    public static final String dMemo2Key = "Memo2Key";
    private static final float dCharSizeSmall = 13.0f;
    private static final float dCharSizeMediam = 16.0f;
    private static final float dCharSizeLarge = 22.0f;
    private DatabaseObject.UserData mUserData = null;
    /**
     * Only afterTextChanged acts, so the Done button state is recomputed once for each edit.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        //文字列の入力の変化を得る
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            reloadDoneButton();
        }
    };
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.BackBtn:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds a fresh entry from the field's text and a timestamp, stores it in mUserData.objDatas,
     * then returns the whole UserData and closes the screen.
     */
    private View.OnClickListener mDoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EditText viewMemo = (EditText)MemoActivity.this.findViewById(R.id.memoView);
            GregorianCalendar passion_cal = new GregorianCalendar();
            DatabaseObject.UserObjData userObjData = null;
            // Negative position means a new memo, so it is appended; otherwise position 2, for
            // example, replaces the third entry through set.
            if (mEditPosition < 0) {
                // MONTH is zero-based, hence the +1; every field is zero-padded, so month 3 and
                // minute 5 appear as "03" and "05", with the hour on the 24-hour clock.
                String date = String.format( "%04d-%02d-%02d %02d:%02d"
                        ,passion_cal.get(GregorianCalendar.YEAR)
                        ,passion_cal.get(GregorianCalendar.MONTH) + 1
                        ,passion_cal.get(GregorianCalendar.DATE)
                        ,passion_cal.get(GregorianCalendar.HOUR_OF_DAY)
                        ,passion_cal.get(GregorianCalendar.MINUTE) );
                userObjData = DatabaseObject.createUserObjData(viewMemo.getText().toString(),date);
                mUserData.objDatas.add(userObjData);
            } else {
                String date = String.format( "%04d-%02d-%02d %02d:%02d"
                        ,passion_cal.get(GregorianCalendar.YEAR)
                        ,passion_cal.get(GregorianCalendar.MONTH) + 1
                        ,passion_cal.get(GregorianCalendar.DATE)
                        ,passion_cal.get(GregorianCalendar.HOUR_OF_DAY)
                        ,passion_cal.get(GregorianCalendar.MINUTE) );
                userObjData = DatabaseObject.createUserObjData(viewMemo.getText().toString(),date);
                mUserData.objDatas.set(mEditPosition, userObjData);
            }

            passion_cal.clear();

            // メモデータを呼び出し元Activityに渡す
            Intent intent = new Intent();
            // The caller gets the whole list back, not just the changed entry, and must read it
            // under dMemoKey.
            intent.putExtra(MemoActivity.dMemoKey, mUserData );

            MemoActivity.this.setResult(RESULT_OK, intent);
            MemoActivity.this.finish();
        }

    };

    /**
     * Position of the memo being edited, read from dMemo2Key in onCreate; -1 means a new memo.
     */
    private int mEditPosition;
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.memo_activity);

        View tmp;
        tmp = findViewById(R.id.BackBtn);
        if (tmp != null) {
            tmp.setOnClickListener(mClickListener);
        }
        Button doneButton = (Button)findViewById(R.id.doneBtn);
        if (doneButton != null) {
            doneButton.setOnClickListener(mDoneListener);
        }

        Intent intent = getIntent();
        if (intent != null) {
            mUserData = (DatabaseObject.UserData)intent.getSerializableExtra(MemoActivity.dMemoKey);
            mEditPosition = intent.getIntExtra(MemoActivity.dMemo2Key,-1);
        }

        EditText viewMemo = (EditText)MemoActivity.this.findViewById(R.id.memoView);
        if (viewMemo != null) {
            viewMemo.addTextChangedListener(mTextWatcher);
            // Size is set in dip, using 13, 16 or 22 from getCharSize.
            viewMemo.setTextSize( TypedValue.COMPLEX_UNIT_DIP, getCharSize() );

            if (mEditPosition >= 0) {
                // The field is prefilled only when the position lies inside the list; an
                // out-of-range position gets the same empty, focused field with the keyboard shown
                // as a new memo.
                if (mUserData != null && mUserData.objDatas != null && mUserData.objDatas.size() > mEditPosition) {
                    viewMemo.setText(mUserData.objDatas.get(mEditPosition).memo);
                } else {
                    viewMemo.requestFocus();
                    // キーボードを表示する
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            } else {
                viewMemo.requestFocus();
                // キーボードを表示する
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }

        // Sets the initial Done state, so an empty new memo starts with Done disabled before any
        // typing.
        reloadDoneButton();
    }

    @Override
    public void onDestroy() {
        // Drops the scroll view's background and its callback so the drawable no longer points
        // back at this view after destruction.
        ViewGroup v = (ViewGroup)findViewById(R.id.scrollView);
        if (v != null) {
            // backgroud の解放
            Drawable d = v.getBackground();
            if(d!=null){
                d.setCallback(null);
            }
            v.setBackgroundDrawable(null);

        }
        // Releases the UserData copy this activity received and clears the reference.
        if (mUserData != null) {
            mUserData.releaseData();
            mUserData = null;
        }
        mTextWatcher = null;
        mClickListener =null;
        mDoneListener = null;
        super.onDestroy();
    }

    /**
     * Enables Done only when the memo field has at least one character; if the field is missing,
     * text stays null and Done is disabled.
     */
    private void reloadDoneButton() {

        EditText viewMemo = (EditText)MemoActivity.this.findViewById(R.id.memoView);
        String text = null;
        if (viewMemo != null) {
            text = viewMemo.getText().toString();
        }
        Button doneButton = (Button)MemoActivity.this.findViewById(R.id.doneBtn);
        if (doneButton != null) {
            doneButton.setEnabled( text != null && text.length() > 0 );
        }
    }

    /**
     * Maps the stored preference 0, 1 or 2 to 13, 16 or 22 dip; any other value falls back to the
     * medium size, 16.
     */
    private float getCharSize() {
        float result = dCharSizeMediam;
        switch (PreferenceManager.sharedManager().getCharsize()) {
            case 0:
                result = dCharSizeSmall;
                break;
            case 1:
                result = dCharSizeMediam;
                break;
            case 2:
                result = dCharSizeLarge;
                break;
            default:
                result = dCharSizeMediam;
        }

        return result;
    }
}
