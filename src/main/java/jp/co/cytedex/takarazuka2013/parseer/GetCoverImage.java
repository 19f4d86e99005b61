/*
 * Downloads one cover image from the service's getCollectionImage endpoint on a background task,
 * decodes it at the sample size kept in DataManager, and gives the Bitmap and a status code to a
 * DLCoverListener. getImg stores the cover id and listener in fields, sets up a client and starts
 * a DownloadTask. The task reads those fields, sets mHttpStatus, and calls back on the main
 * thread. releaseData drops the listener, so a later result is ignored.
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
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetCoverImage {
	
	/**
	 * Status is 0 after a 200 reply, 1 after a 408 reply or a connect failure, otherwise 2; the
	 * bitmap is null when nothing was decoded.
	 */
	public interface DLCoverListener{
		public void onGotImg(int pStatus, Bitmap pImg);
	}
	
	private DefaultHttpClient mDhc = null;
	private int mCoverID = 0;
	private ImageFetcher mFetcher = null;
	
	private int mHttpStatus;
	
	private DLCoverListener mListener = null;

	/**
	 * Every call creates a new client and task, with a 3 s connect and a 20 s read timeout. The call
	 * overwrites the fields, so overlapping calls on one instance share the id and listener.
	 */
	public void getImg(ImageFetcher tFetcher, int pCoverID, DLCoverListener pListener)
	{
		mDhc = new DefaultHttpClient();
		mCoverID = pCoverID;
		mFetcher = tFetcher;
		mListener = pListener;

		final HttpParams params = mDhc.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 3000);  
		HttpConnectionParams.setSoTimeout(params, 20000);
		new DownloadTask().execute("");
	}
	
	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		
		/**
		 * Initialised when getImg constructs the task, right after it sets mDhc, so the task keeps
		 * that call's client even if getImg runs again.
		 */
		private final DefaultHttpClient mClient = mDhc;
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap image =null;
			
			try 
			{
				HttpGet get;
				mHttpStatus = 2;
				
				// kind=1 asks for a cover image. mCoverID is read here, on the worker thread,
				// after getImg returns.
				get = new HttpGet(String.format("%s/getCollectionImage?no=%d&kind=1&thum=0",  "http://api.example:18080/Service.asmx", mCoverID));
				
				HttpResponse httpResponse = mClient.execute(get);
				if (httpResponse != null && httpResponse.getStatusLine() != null)
				{
					if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						// Set before the entity is read, so a 200 reply without an entity still
						// reports 0 with a null image.
						mHttpStatus = 0;
						
						HttpEntity responseEntity = httpResponse.getEntity();
						if( responseEntity != null )
						{
			            	BitmapFactory.Options options = new BitmapFactory.Options();
		            		// inSampleSize asks BitmapFactory for a reduced decode: 2 gives half
		            		// the width and height, a quarter of the pixels, and values of 1 or
		            		// less mean full size.
		            		options.inSampleSize = DataManager.sharedInstance().mCoverSampleSize;
							InputStream in = responseEntity.getContent();
							try {
								image = UtilBitmap.createBmpFromInputStream(new BufferedInputStream(in), options);
							} finally {
								in.close();
							}
						}
					}
					else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT)
					{
						mHttpStatus = 1;
					}
				}
			}
			catch( ClientProtocolException e) 
			{
				DebugLog.e(e.getMessage());
			}
			catch(IOException e)
			{
				DebugLog.e(e.getMessage());
				if(e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException){
					mHttpStatus = 1;
				}
			}
			catch(IllegalStateException e)
			{
				DebugLog.e(e.getMessage());
			}
			finally
			{
				// Runs in every case, so each client serves exactly one request.
				mClient.getConnectionManager().shutdown();
			}
			return image;
		}

		@Override
		protected void onPostExecute(Bitmap pImage) {
			super.onPostExecute(pImage);
			if(mListener != null){
				mListener.onGotImg(mHttpStatus, pImage);
			}
		}
		
	}
	
	/**
	 * Leaves a running task going, but its result is dropped because the listener is null.
	 */
	public void releaseData(){
		mListener = null;
		mFetcher = null;
		mDhc = null;
	};
	
}
