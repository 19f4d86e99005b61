/*
 * Lazily creates one shared instance and one static HTTP client on the first sharedInstance call;
 * later calls return the same objects.
 */
package jp.co.cytedex.takarazuka2013.parseer;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 画像取得関連
 *
 */
public class GetImgParser {
	private static GetImgParser mInstance = null;

    private static DefaultHttpClient	mDhc	= null;

    public static GetImgParser sharedInstance() {
        if (mInstance == null) {
        	mInstance = new GetImgParser();
        }
        
        if(mDhc == null)
        {
        	mDhc = new DefaultHttpClient();
        }

        return mInstance;
    }
}
