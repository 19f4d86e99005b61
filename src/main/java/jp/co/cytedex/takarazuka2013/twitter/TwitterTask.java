/*
 * Runs one TwitterPost call off the UI thread while a progress dialog is shown, and encodes which
 * kind of call failed into the returned integer. The caller constructs the task with an Activity,
 * sets the mode, then executes it with the message or id as the first parameter. onPreExecute
 * shows the dialog, doInBackground picks the TwitterPost method by mode and adds an offset on
 * failure, and onPostExecute dismisses the dialog. The static helpers map the offset result back
 * to display text.
 */
package jp.co.cytedex.takarazuka2013.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.co.welmedex.Scheduler.TwitterTweetActivity;

public class TwitterTask extends AsyncTask<String, Void, Integer>{

	/**
	 * Tweet
	 */
	public static final int dTaskMode_Tweet = 1;
	
	/**
	 * ReTweet
	 */
	public static final int dTaskMode_Reweet = 2;

	/**
	 * RemoveMessage
	 */
	public static final int dTaskMode_Remove = 3;
	

	/**
	 * The context is cast to DialogInterface.OnKeyListener for every mode, and to
	 * TwitterTweetActivity in Tweet mode, so it must implement or extend both.
	 */
	Context mContext;
	ProgressDialog mPrg = null;
	
	/**
	 * doInBackground reads this field, so setMode must be called before execute; if it is not, the
	 * task posts a tweet.
	 */
	int mMode = TwitterTask.dTaskMode_Tweet;

	
	public TwitterTask (Context inContext){
		this.mContext = inContext;
	}

	public int getMode() {
		return mMode;
	}

	public void setMode(int mMode) {
		this.mMode = mMode;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mPrg = new ProgressDialog(mContext);
		mPrg.setOnKeyListener((DialogInterface.OnKeyListener) mContext);
		mPrg.setMessage("送信中...");
		mPrg.show();
	}


	@Override
	protected Integer doInBackground(String... params) {

		// With a null id, or a mode that matches no branch, no request is made and 200 is
		// returned.
		int tResult = TwitterPost.TW_SUCCESS;
		int tErrorOffset = 0;
		if(this.mMode == dTaskMode_Tweet) {
			tResult = TwitterPost.updateStatus(params[0]);
			// Failures are shifted into a range per operation: a tweet rejected with 401 becomes
			// 30401, and an exception gives 1001 + 30000 = 31001. Retweet and remove share 40000,
			// so the result cannot tell them apart.
			tErrorOffset = 30000;
		} else if(this.mMode == dTaskMode_Reweet) {
			String tTweetId = params[0];
			if(tTweetId != null) {
				tResult = TwitterPost.retweet(tTweetId);
			}
			tErrorOffset = 40000;
		} else if(this.mMode == dTaskMode_Remove) {
			String tMsgId = params[0];
			if(tMsgId != null) {
				tResult = TwitterPost.removeMessage(tMsgId);
			}
			tErrorOffset = 40000;
		}

		// Success stays exactly 200 with no offset, so errorMessage returns null for it.
		if(tResult != TwitterPost.TW_SUCCESS){
			tResult += tErrorOffset;
		}

		return new Integer(tResult);
	}

	
	
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostExecute(Integer result) {
		// The dialog is dismissed before any callback, so the activity can show its own dialog for
		// the result.
		mPrg.dismiss();
		super.onPostExecute(result);
		
		// Only Tweet mode reports back; retweet and remove results are dropped after the dialog
		// closes.
		if(this.mMode == dTaskMode_Tweet) {
			((TwitterTweetActivity)mContext).didSend(result);
		}
	}

	
	
	public static String errorMessage(int inErrorCode) {
		// Strips the offset added in doInBackground, e.g. 30403 becomes 403 and gives the
		// "FORBIDDEN" text. Codes outside 30000–49999, including plain 200, give null.
		if(30000 <= inErrorCode && inErrorCode < 40000) {
			return TwitterTask.twitterErrorMessage(inErrorCode - 30000);
		}
		else if(40000 <= inErrorCode && inErrorCode < 50000) {
			return TwitterTask.twitterErrorMessage(inErrorCode - 40000);
		}
		return null;
	}
	
	
	
	
	/**
	 * エラーメッセージ
	 *
	 * @return ユーザー向けエラーメッセージ(成功時はnull)
	 */
	public static String twitterErrorMessage(int inErrorCode){
		String tMessage;
		// Codes without a case, such as 429 or 9999, fall to default and are shown as a generic
		// "Error(code)". The two local codes print no number.
		switch(inErrorCode){
		case TwitterPost.TW_SUCCESS:
			tMessage=null;
			break;
		case TwitterPost.TW_NOT_MODIFIED:
			tMessage=String.format("Twitter Send failed\nNot Modified(%d)", inErrorCode);
			break;
		case TwitterPost.TW_BAD_REQUEST:
			tMessage=String.format("Twitter Send failed\nBad Request(%d)", inErrorCode);
			break;
		case TwitterPost.TW_UNAUTHORIZED:
			tMessage=String.format("Twitter Send failed\nUnauthorized(%d)", inErrorCode);
			break;
		case TwitterPost.TW_FORBIDDEN:
			tMessage=String.format("Twitter Send failed\nFORBIDDEN(%d)", inErrorCode);
			break;
		case TwitterPost.TW_NOT_FOUND:
			tMessage=String.format("Twitter Send failed\nNot Found(%d)", inErrorCode);
			break;
		case TwitterPost.TW_NOT_ACCEPTABLE:
			tMessage=String.format("Twitter Send failed\nNot Acceptable(%d)", inErrorCode);
			break;
		case TwitterPost.TW_ENHANCE_YOUR_CALM:
			tMessage=String.format("Twitter Send failed\nEnhance Your Calm(%d)", inErrorCode);
			break;
		case TwitterPost.TW_INTERNAL_SVR_ERR:
			tMessage=String.format("Twitter Send failed\nInternal server error(%d)", inErrorCode);
			break;
		case TwitterPost.TW_BAD_GATE_WAY:
			tMessage=String.format("Twitter Send failed\nBad Gate Way(%d)", inErrorCode);
			break;

		case TwitterPost.TW_SERVICE_UNAVAILABLE:
			tMessage=String.format("Twitter Send failed\nService Unavailable(%d)", inErrorCode);
			break;
		case TwitterPost.TW_ERR_TOKEN:
			tMessage=String.format("Twitter Send failed\nNo Token");
			break;
		case TwitterPost.TW_ERR_CONNECT:
			tMessage=String.format("Twitter Send failed\nCould not access to the internet");
			break;

		default:
			tMessage=String.format("Twitter Send failed\nError(%d)", inErrorCode);
			break;
		}

		return tMessage;
	}




}
