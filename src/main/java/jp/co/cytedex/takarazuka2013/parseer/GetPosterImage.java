/*
 * Fetches a poster image by poster number from the poster-image service, keeping all state in
 * static fields so that each new request cancels the one before it across the whole process.
 * getImg cancels the current task, creates a new client and stores the number and listener. The
 * new DownloadTask captures that client when it is constructed and reads the poster number and
 * status from the static fields while it runs. Each task shuts down its own client when it
 * finishes, and the decoded bitmap goes to the listener with the status code.
 */
package jp.co.cytedex.takarazuka2013.parseer;

import android.graphics.Bitmap;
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
 * ポスター画像
 */
public class GetPosterImage {

	/**
	 * 画像読み込み用のHTTPクライアント
	 */
    private static DefaultHttpClient	mDhc = null;
    /**
     * ポスター番号
     */
    private static String				mPoster = null;

	/**
	 * 通信結果
	 * 0:成功、1:タイムアウト、2:エラー
	 */
	private static int					mHttpStatus;
	
	/**
	 * 画像フェッチオブジェクト
	 */
	private static ImageFetcher mFetcher	= null;
	
    /**
     * 報告用
     */
    public interface DLPosterListener{
    	public abstract void onGotImg(int retCode, Bitmap bmp);
    }
	
    /**
     * 成果報告の監視者
     */
	private static DLPosterListener mListener = null;

	/**
	 * 実行中のタスク
	 */
	private static DownloadTask mTask = null;
	
    /**
     * ポスター画像を取得する（非同期）
     * 上位からの取得要求処理
     * @param fetcher
     * @param poster	ポスター番号
     * @param listener	報告用
     */
    public static void getImg(ImageFetcher fetcher, final String poster, DLPosterListener listener){
    	// A cancelled task still runs its finally block, which closes its stream and shuts down
    	// its own client, and it gets onCancelled instead of onPostExecute.
    	if(mTask != null){
    		mTask.cancel(true);
    		mTask = null;
    	}
    	// HttpClientの作成
    	mDhc = new DefaultHttpClient();
    	
    	mPoster = poster;
		mFetcher = fetcher;
		mListener = listener;
		
        HttpParams httpParams = mDhc.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        
    	// The field initializer in DownloadTask copies mDhc at construction time, so the client
    	// must be created before this line.
    	mTask = new DownloadTask();
    	mTask.execute("");
    }
    
    /**
     * データ開放、必ず呼ぶ
     */
    public static void releaseData () {
    	if(mTask != null){
    		mTask.cancel(true);
    		mTask = null;
    	}
    	
    	mListener = null;
    	mFetcher = null;
    	mPoster = null;
    	mDhc = null;
    }
    
    /**
     * 非同期で画像を取得する際のAsyncTaskのサブクラス
     */
    private static class DownloadTask extends AsyncTask<String, Void, Bitmap> {
    	/**
    	 * このタスク用のHTTPクライアント
    	 */
    	private final DefaultHttpClient mClient = mDhc;

        /**
         * タスクの本体
         */
    	@Override
		protected Bitmap doInBackground(String... params) {
        	Bitmap bmp = null;
        	InputStream icon_is = null;
            try {
            	mHttpStatus = 2;
        		HttpResponse response = mClient.execute(new HttpGet( 
                		String.format("%s/getPosterImage?no=%s", "http://service.example:18080/Service.asmx", mPoster)));
        		if(response != null && response.getStatusLine() != null){
            		if(response.getStatusLine().getStatusCode() == 200){
            			mHttpStatus = 0;
        				HttpEntity entity = response.getEntity();
        				if(entity != null){
        					icon_is = entity.getContent();
        					// No options are passed, so no downsampling is requested here, unlike
        					// the cover and periodical fetchers.
        					bmp = UtilBitmap.createBmpFromInputStream(new BufferedInputStream(icon_is), null);
                    	} 
                    } else if(response.getStatusLine().getStatusCode() == 408){
            			mHttpStatus = 1;
                    }

            	}           		
            } catch (ClientProtocolException e) {
                DebugLog.e(e.getMessage());
            } catch (IOException e) {
            	DebugLog.e(e.getMessage());
            	// Only failures to connect map to timeout status 1; other IOExceptions keep 2, or
            	// 0 if the 200 reply had already arrived.
            	if(e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException){
        			mHttpStatus = 1;
            	}
            } catch (IllegalStateException e) {
            	DebugLog.e(e.getMessage());
            } finally {
            	if(icon_is != null){
            		try {
            			icon_is.close();
            		} catch (IOException e) {
            			DebugLog.e(e.getMessage());
            		}
            	}
            	// Each client serves exactly one request: shutting it down here releases its
            	// connections whether the request succeeded, failed or threw a caught exception,
            	// and the next getImg creates a fresh client.
            	mClient.getConnectionManager().shutdown();
            }
    	    return (bmp);
    	}

    	/**
    	 * タスクの後処理
    	 */  
    	@Override
    	protected void onPostExecute(final Bitmap bmp) {
    		super.onPostExecute(bmp); 
    		
    	    // mListener is static, replaced by getImg and cleared by releaseData, so a report goes
    	    // to whichever listener is set when the task finishes.
    	    if (mListener != null) {
    	    	mListener.onGotImg(mHttpStatus, bmp);
    	    }
    	}
    }
}
