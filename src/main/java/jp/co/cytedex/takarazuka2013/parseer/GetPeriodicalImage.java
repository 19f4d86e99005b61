/*
 * Fetches a periodical image from a caller-supplied URL and reports it with a status code to a
 * listener, keeping at most one download task per instance. getImg cancels the previous task and
 * shuts down its client, then stores the new URL and listener and starts a DownloadTask, which
 * reads those outer fields while it runs. releaseData cancels and shuts down in the same way and
 * clears the listener, so no later report is delivered.
 */
package jp.co.cytedex.takarazuka2013.parseer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.uphyca.imageloadlib.ImageFetcher;

import common.util.UtilBitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cytedex.takarazuka2013.utility.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 定期刊行物の表紙画像を取得する
 */
public class GetPeriodicalImage {
	/**
	 * 画像読み込み用のHTTPクライアント
	 */
    private DefaultHttpClient	mDhc	= null;
    /**
     * 画像のURL
     */
    private String				mURL	= null;

    /**
     * キャッシュキー
     */
    private String				mCacheKey	= null;

	/**
	 * 通信結果
	 * 0:成功、1:タイムアウト、2:エラー
	 */
	private int					mHttpStatus;
	
	/**
	 * Image Fetch Object
	 */
	private ImageFetcher mFetcher	= null;
	
    /**
     * 報告用
     */
    public interface DLPeriodicalImageListener{
    	public abstract void onGotImg(int retCode, Bitmap bmp);
    }
	/**
	 * 成果報告の監視者
	 */
	private DLPeriodicalImageListener mListener = null;

	/**
	 * 通信を行うAsyncTask
	 */
	private DownloadTask mDownloadTask = null;

    /**
     * 定期刊行物の画像を取得する（非同期）
     * @param fetcher	画像取得用
     * @param url		画像のURL
     * @param cachekey	キャッシュキー
     * @param listener	報告用
     */
    public void getImg(ImageFetcher fetcher, final String url, final String cachekey, final DLPeriodicalImageListener listener){
    	if(mDownloadTask != null){
    		// cancel(true) asks for an interrupt of the background thread, and a cancelled
    		// AsyncTask gets onCancelled instead of onPostExecute, so the old listener receives no
    		// report.
    		mDownloadTask.cancel(true);
    		mDownloadTask = null;
    	}
    	
    	// HttpClientの作成
    	if(mDhc != null){
    		// Closes the connections of the previous client before the field is replaced by a new
    		// one.
    		mDhc.getConnectionManager().shutdown();
    	}
    	mDhc = new DefaultHttpClient();
    	
        // URLの記憶
        mURL = url;

        // cacheKeyの記憶
        mCacheKey = cachekey;
		
		mFetcher = fetcher;
		mListener = listener;
		
        HttpParams httpParams = mDhc.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        
    	// The task is an inner class that reads mDhc, mURL and mHttpStatus from this instance, so
    	// those fields must be set before execute.
    	mDownloadTask = new DownloadTask();
    	mDownloadTask.execute("");
    }
    
    /**
     * データ開放、必ず呼ぶ
     */
    public void releaseData () {
    	if(mDownloadTask != null){
    		mDownloadTask.cancel(true);
    		mDownloadTask = null;
    	}
    	
    	mListener = null;
    	mFetcher = null;
    	mURL = null;
    	if(mDhc != null){
    		mDhc.getConnectionManager().shutdown();
    	}
    	mDhc = null;
    }
    
    /**
     * 非同期で画像を取得する際のAsyncTaskのサブクラス
     */
    private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * タスクの本体
         */
    	@Override
		protected Bitmap doInBackground(String... params) {
        	Bitmap bmp = null;
            try {
            	mHttpStatus = 2;
        		// The URL is requested exactly as the caller passed it, with no parameters added.
        		HttpResponse response = mDhc.execute(new HttpGet(mURL));
        		if(response != null && response.getStatusLine() != null){
            		if(response.getStatusLine().getStatusCode() == 200){
            			// Status 0 is set on HTTP 200 before decoding, so an empty entity or a
            			// failed decode still reports success, with a null bitmap.
            			mHttpStatus = 0;
        				HttpEntity entity = response.getEntity();
        				if(entity != null){
        					BitmapFactory.Options opts = new BitmapFactory.Options();
        					// A fixed sample size of 2 halves each side, so a 1000x1400 image
        					// decodes to 500x700, a quarter of the pixels.
        					opts.inSampleSize = 2;
        					
        					InputStream icon_is = entity.getContent();
        					
        					bmp = UtilBitmap.createBmpFromInputStream(new BufferedInputStream(icon_is), opts);
                    	} 
                    } else if(response.getStatusLine().getStatusCode() == 408){
            			mHttpStatus = 1;
                    }

            	}           		
            } catch (ClientProtocolException e) {
                DebugLog.e(e.getMessage());
            } catch (IOException e) {
            	DebugLog.e(e.getMessage());
            	// Only failures to connect map to timeout status 1; other IOExceptions keep the
            	// status set so far.
            	if(e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException){
        			mHttpStatus = 1;
            	}
            } catch (IllegalStateException e) {
            	DebugLog.e(e.getMessage());
            }
    	    return (bmp);
    	}

    	/**
    	 * タスクの後処理
    	 */  
    	@Override
    	protected void onPostExecute(final Bitmap bmp) {
    		super.onPostExecute(bmp);
    	    // mListener is null after releaseData, so a task that finishes after release reports
    	    // nothing.
    	    if (mListener != null) {
    	    	mListener.onGotImg(mHttpStatus, bmp);
    	    }       	
    	}
    }
}
