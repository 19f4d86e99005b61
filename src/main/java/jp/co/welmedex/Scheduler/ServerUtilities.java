/*
 * Registers or unregisters a push token with the server through a blocking form POST of the token
 * and the OS code; the context argument is not used. Results are only logged, the status code on
 * success and the message on an I/O failure, so callers get no outcome.
 */
package jp.co.welmedex.Scheduler;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cytedex.takarazuka2013.parseer.WebAPIManager;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Pushトークンをサーバーへ登録/解除する(通信するためUIスレッド以外から呼ぶ)
 */
public final class ServerUtilities {

    public static void register(Context context, String token) {
        post(CommonUtilities.SERVER_REGIST_URL, token);
    }

    public static void unregister(Context context, String token) {
        post(CommonUtilities.SERVER_UNREGIST_URL, token);
    }

    private static void post(String url, String token) {
        HttpPost request = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("strToken", token));
        params.add(new BasicNameValuePair("intOS", String.format("%d", WebAPIManager.getInstance().getOS())));

        DefaultHttpClient client = new DefaultHttpClient();
        // 3 s to connect and 10 s waiting for data, both in milliseconds.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
        try {
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(request);
            DebugLog.d(CommonUtilities.TAG, url + " : " + response.getStatusLine().getStatusCode());
            // Reads and discards the body; only the status code is used.
            EntityUtils.consume(response.getEntity());
        } catch (IOException e) {
            DebugLog.e(CommonUtilities.TAG, "" + e.getMessage());
        } finally {
            // The client is created for each call and shut down in every case.
            client.getConnectionManager().shutdown();
        }
    }
}
