/*
 * Horizontal control built in code from a minus button, a numeric text field and a plus button.
 * Every change passes through setCurrent, which clamps to [mMin, mMax] and then redraws the field
 * and enables each button only while a step in its direction is still possible. Typed text is read
 * back lazily: onClick calls getCurrent, which parses the field first, so a typed value becomes
 * the base for the next step.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 数値選択ビュー [－][数値][＋]
 * 数値は直接入力もできる。範囲外の値は範囲内に丸める。
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	private final Button mMinusBtn;
	private final Button mPlusBtn;
	private final EditText mText;

	private int mMin = 0;
	private int mMax = Integer.MAX_VALUE;
	private int mCurrent = 0;
	// ＋－ボタン一回の増減幅
	private int mMargin = 1;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mMinusBtn = new Button(context);
		mMinusBtn.setText("－");
		mMinusBtn.setOnClickListener(this);

		mText = new EditText(context);
		mText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mText.setGravity(Gravity.CENTER);
		mText.setEms(4);

		mPlusBtn = new Button(context);
		mPlusBtn.setText("＋");
		mPlusBtn.setOnClickListener(this);

		addView(mMinusBtn);
		addView(mText);
		addView(mPlusBtn);
		// Must run after all three child views exist, since it writes to each of them; with the
		// defaults it shows 0 with minus disabled.
		updateView();
	}

	@Override
	public void onClick(View v) {
		int value = getCurrent();
		setCurrent(v == mPlusBtn ? value + mMargin : value - mMargin);
	}

	/**
	 * ＋－ボタン一回の増減幅を設定する
	 */
	public void setMargin(int margin) {
		mMargin = margin;
	}

	public void setRange(int min, int max) {
		mMin = min;
		mMax = max;
		setCurrent(mCurrent);
	}

	public void setCurrent(int current) {
		mCurrent = Math.max(mMin, Math.min(mMax, current));
		updateView();
	}

	/**
	 * 現在値(入力中の値を含む)を返す
	 */
	public int getCurrent() {
		try {
			// Unparsable text (empty, or beyond int range) keeps mCurrent and rewrites the field;
			// with range 1..10, a typed 15 becomes 10.
			setCurrent(Integer.parseInt(mText.getText().toString()));
		} catch (NumberFormatException e) {
			updateView();
		}
		return mCurrent;
	}

	private void updateView() {
		mText.setText(String.valueOf(mCurrent));
		mText.setSelection(mText.getText().length());
		mMinusBtn.setEnabled(mCurrent > mMin);
		mPlusBtn.setEnabled(mCurrent < mMax);
	}
}
