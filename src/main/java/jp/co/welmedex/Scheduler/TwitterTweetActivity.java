/*
 * Lets the user edit a message and post it, with an optional image path, either to Twitter or to
 * Facebook, depending on the dExtra_FacebookMode extra. onCreate reads the extras and sets up the
 * editor. updateCommentCount keeps the remaining-character count and the Send button in step with
 * the text. Send starts a TwitterTask or a FacebookTask. didSend handles a Twitter status code and
 * mFBPostListener handles a Facebook response. On success either one finishes the activity; on
 * failure it fills mErrMsg and shows the error dialog.
 */
package jp.co.welmedex.Scheduler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.cytedex.takarazuka2013.facebook.FacebookHalper;
import jp.co.cytedex.takarazuka2013.facebook.FacebookHalper.FacebookPostListener;
import jp.co.cytedex.takarazuka2013.facebook.FacebookTask;
import jp.co.cytedex.takarazuka2013.twitter.TwitterTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterTweetActivity extends BaseFragmentActivity implements OnKeyListener
{
	/**
	 * Intent extra keys read in onCreate: the initial text, the image path handed to the send
	 * task, and the mode flag.
	 */
	public static final String dExtra_Tweet = "Tweet";
	public static final String dExtra_ImagePath = "ImagePath";
	public static final String dExtra_FacebookMode = "FacebookMode";

	private static final int kDialogType_Error = 1;

	/**
	 * In Twitter mode a length filter caps input at this many characters. Facebook mode has no
	 * cap.
	 */
	private static final int TWEET_MAXLENGTH = 140;
	private static final String HASH_TAG = "";
	private EditText mEditText = null;
	private String mTweet = null;
	private String mImagePath = null;
	private String mErrMsg = null;
	private boolean mIsFBMode = false;
	private FacebookTask mFBTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tweet_activity);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        mTweet = extras.getString(dExtra_Tweet);
        mImagePath = extras.getString(dExtra_ImagePath);
        mIsFBMode = extras.getBoolean(dExtra_FacebookMode);

        Button send = (Button) findViewById(R.id.sendBtn);
        send.setOnClickListener(mSendListener);

        Button clear = (Button) findViewById(R.id.clearBtn);
        clear.setOnClickListener(mClearListener);

        mEditText = (EditText) findViewById(R.id.tweet_edittext);

        TextView countView = (TextView) findViewById(R.id.countView);
        TextView title = (TextView) findViewById(R.id.title);
        // In Facebook mode the counter is hidden and no length filter is installed, so the text
        // may be any length.
        if(mIsFBMode)
        {
        	title.setText(R.string.IDS_TITLE_FACEBOOK);
        	countView.setVisibility(View.INVISIBLE);
        }
        else
        {
	        InputFilter[] FilterArray = new InputFilter[1];
	        FilterArray[0] = new InputFilter.LengthFilter(TWEET_MAXLENGTH);

	        //設定されたフィルタのセット
	        mEditText.setFilters(FilterArray);
	        title.setText(R.string.IDS_TITLE_TWITTER);
        }

        if(mTweet != null)
        {
        	mEditText.setText("" + mTweet);
        }

        // Called once before the watcher is added, so the counter and the button state match the
        // preset text from the start.
        updateCommentCount();
        mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				updateCommentCount();
			}
		});

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int action, KeyEvent event)
			{
				if(action == EditorInfo.IME_ACTION_NONE)
				{
					String text = mEditText.getText().toString() + "¥n";
					mEditText.setText(text);
					updateCommentCount();
				}
				updateCommentCount();
				// Returning false lets the editor's default action handling run as well.
				return false;
			}
		});
    }

	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = super.onCreateDialog(id);
		switch(id)
		{
		 case kDialogType_Error:
		 {
			AlertDialog.Builder builder = new AlertDialog.Builder(TwitterTweetActivity.this);
			builder.setMessage(mErrMsg);
			// A null button listener only dismisses the alert, leaving the user in the editor to
			// edit and send again.
			builder.setPositiveButton(R.string.IDS_BTN_OK, null);
			dialog = builder.create();
		 }
		 break;
		}
		return dialog;
	}

	public void onDestroy()
	{
		// Clears the scroll view's background drawable callback and detaches the drawable. The
		// fields and listeners are then nulled before super runs.
		ViewGroup view = (ViewGroup) findViewById(R.id.scrollView);
		if(view != null)
		{
			Drawable d = view.getBackground();
			if (d != null)
			{
				d.setCallback(null);
			}
			view.setBackgroundDrawable(null);
		}
		mEditText = null;
		mTweet = null;
		mImagePath = null;
		mErrMsg = null;
		mFBTask = null;
		mSendListener = null;
		mClearListener = null;
		mFBPostListener = null;
		super.onDestroy();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Consumes every key event it receives.
		return true;
	}

	private OnClickListener mSendListener = new OnClickListener() {

		@Override
		public void onClick(View view)
		{
			String text = mEditText.getText().toString();
			// In Facebook mode the listener is registered on the shared helper before the task
			// starts, so the post result reaches mFBPostListener. mFBTask is kept because that
			// listener calls its dismissDialog.
			if(mIsFBMode)
			{
				//FacebookListener設定
		        FacebookHalper.getInstance().setFacebookListener(mFBPostListener);

				mFBTask = new FacebookTask(TwitterTweetActivity.this);
				mFBTask.execute(text, mImagePath);
			}
			else
			{
				// Gets the same arguments as the Facebook task. mImagePath is passed as is, null
				// when the extra was absent.
				TwitterTask task = new TwitterTask(TwitterTweetActivity.this);
				task.execute(text, mImagePath);
			}
		}
	};

	private OnClickListener mClearListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mEditText.setText("");
			updateCommentCount();
		}
	};

	public void didSend(int errorCode)
	{
		// Only code 200 counts as success. Any other code is turned into text by
		// TwitterTask.errorMessage and shown in the alert.
		if(errorCode == 200)
		{
			finish();
		}
		else
		{
			String errorMessage = TwitterTask.errorMessage(errorCode);
			showAlert(errorMessage);
		}
	}

	private void showAlert(String message)
	{
		mErrMsg = message;
		showDialog(kDialogType_Error);
	}

	/**
	 * The remaining count is 140 minus the text length: 100 characters shows 40. In Twitter mode
	 * the filter keeps it at 0 or more, while in Facebook mode 150 characters shows -10. Send is
	 * enabled only when the text is non-empty.
	 */
	private void updateCommentCount()
	{
		TextView countView = (TextView) findViewById(R.id.countView);
		String text = mEditText.getText().toString();

		//文字数の計算
		int count = TWEET_MAXLENGTH;
		if(text != null)
		{
			count = TWEET_MAXLENGTH - text.length();
		}

		//文字数の表示
		countView.setText("" + count);

		Button send = (Button)findViewById(R.id.sendBtn);
		//ボタンの活性化・非活性化
		if( text != null && text.length() > 0)
		{
			send.setEnabled(true);
		}
		else
		{
			send.setEnabled(false);
		}
	}

	/////////////////////////////////////////////////////////////////
	//Facebookリスナー
	private FacebookPostListener mFBPostListener = new FacebookPostListener()
	{
		@Override
		public void FacebookPosted(final String response)
		{
			// Closes the task's dialog first, so mFBTask must have been set by the send click
			// before this runs.
			mFBTask.dismissDialog();
			mErrMsg = null;
			if(response != null)
			{
				// A response with an error object, such as {"error":{"message":"X"}}, shows X. A
				// response without one, such as {"id":"1"}, or one that is not JSON, makes the
				// parse throw, leaves mErrMsg null and finishes the activity.
				try
				{
					JSONObject json = new JSONObject(response);
					JSONObject error = json.getJSONObject("error");
					mErrMsg = error.getString("message");
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// A null response counts as failure and shows the fixed send-error message from
				// resources.
				mErrMsg = getString(R.string.OK_ALERT_MESSAGE_EDIT_FACEBOOK_SEND_ERROR);
			}

			if(mErrMsg == null)
			{
				finish();
			}
			else
			{
				showDialog(kDialogType_Error);
			}
		}

		// The other two listener callbacks do nothing on this screen.
		@Override
		public void onGetExecute(JSONObject json)
		{}

		@Override
		public void FacebookLikePosted(String response)
		{}
	};
}
