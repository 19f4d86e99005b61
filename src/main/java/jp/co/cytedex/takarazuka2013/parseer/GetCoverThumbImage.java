/*
 * Downloads one cover thumbnail for each getImg call from the collection-image service and hands
 * the decoded bitmap and a status code to a listener on the main thread. getImg builds a fresh
 * HTTP client with fixed timeouts and starts a DownloadTask that holds its own client, cover ID
 * and listener. The task fetches the image, downsamples it by the sample size held in DataManager,
 * and reports from onPostExecute. releaseData clears the outer listener, which stops every pending
 * task from reporting even though each task keeps its own listener reference.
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

import jp.co.cytedex.takarazuka2013.database.DataManager;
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

/*
 * 表紙のサムネイル画像を取得する
 */
public class GetCoverThumbImage {

	/**
	 * 画像読み込み用のHTTPクライアント
	 */
    private DefaultHttpClient	mDhc	= null;
    /**
     * 表紙ID
     */
    private int			mCoverID = 0;

	/**
	 * 通信結果
	 * 0:成功、1:タイムアウト、2:エラー
	 */
	private int					mHttpStatus;
	
	/**
	 * corver表紙画像フェッチオブジェクト
	 */
	private ImageFetcher mFetcher	= null;
	
    /**
     * 報告用
     */
    public interface DLCoverThumbListener{
    	public abstract void onGotImg(int retCode, Bitmap bmp);
    }
	
    /**
     * 成果報告の監視者
     */
	private DLCoverThumbListener mListener = null;
	
    /**
     * 画像を取得する（非同期）
     * @param fetcher
     * @param id	表紙ID
     * @param listener	報告用
     */
    public void getImg(ImageFetcher fetcher, final int id, DLCoverThumbListener listener){
    	// HttpClientの作成
    	mDhc = new DefaultHttpClient();
		// The outer mCoverID and mFetcher are stored here, but the task reads its own constructor
		// copies of the ID and client, not these fields.
		mCoverID = id;
		mFetcher = fetcher;
		mListener = listener;
		
        HttpParams httpParams = mDhc.getParams();
        // The connect timeout is 3000 ms and the socket read timeout 20000 ms; exceeding the
        // connect limit surfaces as ConnectTimeoutException, which doInBackground maps to status
        // 1.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);        
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        
    	// Each call starts a new task without cancelling an earlier one; each task keeps its own
    	// client, cover ID, listener and status.
    	new DownloadTask(mDhc, id, listener).execute("");
    }
    
    /**
     * データ開放、必ず呼ぶ
     */
    public void releaseData () {
    	mListener = null;
    	mFetcher = null;
    	mDhc = null;
    }
    
    /**
     * 非同期で画像を取得する際のAsyncTaskのサブクラス
     */
    private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
    	// Per-task copies, so a later getImg or releaseData does not affect this task.
    	private final DefaultHttpClient mDhc;
    	private final int mCoverID;
    	private final DLCoverThumbListener mTaskListener;
    	private int mHttpStatus;

    	/**
    	 * Capturing the client, ID and listener when the task is created binds the request and its
    	 * callback to the call that started it.
    	 */
    	DownloadTask(DefaultHttpClient dhc, int id, DLCoverThumbListener listener) {
    		mDhc = dhc;
    		mCoverID = id;
    		mTaskListener = listener;
    	}

        /**
         * タスクの本体
         */
    	@Override
		protected Bitmap doInBackground(String... params) {
        	Bitmap bmp = null;
            try {
            	// Status starts at 2 (error), so any path that neither gets an HTTP 200 nor hits a
            	// recognised timeout reports 2; a 404 reply, for example, leaves it at 2.
            	mHttpStatus = 2;
        		HttpResponse response = mDhc.execute(new HttpGet( 
                		String.format("%s/getCollectionImage?no=%d&kind=1&thum=1", "http://service.example:18080/Service.asmx", mCoverID)));
        		if(response != null && response.getStatusLine() != null){
            		if(response.getStatusLine().getStatusCode() == 200){
            			// Status becomes 0 as soon as HTTP 200 arrives, before decoding, so a
            			// missing entity or a failed decode still reports 0, with a null bitmap.
            			mHttpStatus = 0;
        				HttpEntity entity = response.getEntity();
        				if(entity != null){
        					BitmapFactory.Options opts = new BitmapFactory.Options();
        					// An inSampleSize of N keeps every Nth pixel on each side, so with 2 a
        					// 400x600 image decodes to 200x300.
        					opts.inSampleSize = DataManager.sharedInstance().mCoverThumbSampleSize;
                    		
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
            	// Only connection-stage failures count as timeouts; any other IOException keeps
            	// the status already set, which is 2 before a 200 reply and 0 after it.
            	if(e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException){
        			mHttpStatus = 1;
            	}
            } catch (IllegalStateException e) {
            	DebugLog.e(e.getMessage());
            }
    	    return (bmp);
    	}
    	
    	public Bitmap createBmpFromInputStream(BufferedInputStream in, BitmapFactory.Options bitmapFactoryOptions) {
    		Bitmap bmp = null ;
    		if(in!=null){
    			if(in.markSupported()){
    				// Marking with a large read limit lets reset rewind to the start, so the retry
    				// after OutOfMemoryError decodes the same bytes again.
    				in.mark(10000000);
    			}
    			try {
    				bmp = (bitmapFactoryOptions != null) ? BitmapFactory.decodeStream(in, null, bitmapFactoryOptions) : BitmapFactory.decodeStream(in);		
    			} catch (OutOfMemoryError e) {
    				// After OutOfMemoryError the sample size doubles and decoding recurses, giving
    				// for example 2, then 4, then 8; when no options were given, the retry starts
    				// at 2.
    				System.gc();
    				DebugLog.e(e.getMessage());
    				if (bitmapFactoryOptions != null) {
    					bitmapFactoryOptions.inSampleSize *= 2;
    				} else {
    					bitmapFactoryOptions = new BitmapFactory.Options();
    					bitmapFactoryOptions.inSampleSize = 2; 
    				}
    				try{
    					// If reset throws, the retry is skipped and the method returns null.
    					in.reset();
    					bmp = createBmpFromInputStream(in,bitmapFactoryOptions);
    					} catch (IOException e1) {
    						e1.printStackTrace();
    				}    
    			}
    		}
    		return bmp;
    		}
    	
    	/**
    	 * Uses the same downsample-and-retry scheme as the stream overload, but each retry closes
    	 * the stream and asks the entity for its content again instead of rewinding.
    	 */
    	public Bitmap createBmpFromInputStream(HttpEntity entity, BitmapFactory.Options bitmapFactoryOptions) {
    	    Bitmap bmp = null ;
    	    BufferedInputStream in = null;
    	    // If opening the content fails, in stays null and the method returns null without
    	    // decoding.
    	    try {
    	        in = new BufferedInputStream( entity.getContent() );
    	    } catch (IllegalStateException e) {
    	        e.printStackTrace();
    	    } catch (IOException e) {
    	        e.printStackTrace();
    	    }       
    	    if( in != null ) {
    	    	try {
    	    	    bmp = (bitmapFactoryOptions != null) ? BitmapFactory.decodeStream(in, null, bitmapFactoryOptions) : BitmapFactory.decodeStream(in);
    	    	    try {
    	    	        in.close();
    	    	    } catch (IOException e) {
    	    	        e.printStackTrace();
    	    	    }
    	    	} catch (OutOfMemoryError e) {
    	    	    System.gc();
    	    	    DebugLog.e(e.getMessage());
    	    	    if (bitmapFactoryOptions != null) {
    	    	        bitmapFactoryOptions.inSampleSize *= 2;
    	    	    } else {
    	    	        bitmapFactoryOptions = new BitmapFactory.Options();
    	    	        bitmapFactoryOptions.inSampleSize = 2; 
    	    	    }
    	    	    try {
    	    	        in.close();
    	    	    } catch (IOException e1) {
    	    	        e1.printStackTrace();
    	    	    }
    	    	    bmp = createBmpFromInputStream(entity, bitmapFactoryOptions);
    	    	}
    	    }
    	    return bmp;
    	}

    	/**
    	 * タスクの後処理
    	 */  
    	@Override
    	protected void onPostExecute(final Bitmap bmp) {
    		super.onPostExecute(bmp);
    	    // Both checks are needed: the outer mListener is cleared by releaseData, which
    	    // suppresses reports from tasks still running, while mTaskListener is the one the
    	    // report is sent to.
    	    if (mListener != null && mTaskListener != null) {
    	    	mTaskListener.onGotImg(mHttpStatus, bmp);
    	    }
    	}
    }
}
