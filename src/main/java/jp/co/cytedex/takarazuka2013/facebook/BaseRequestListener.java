/*
 * Abstract base for Facebook SDK request listeners. Subclasses supply onComplete, and each error
 * callback prints the stack trace, ignores the state object and does nothing more.
 */
package jp.co.cytedex.takarazuka2013.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Facebookリクエストベースクラス
 * @name BaseRequestListener
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener{

    public void onFacebookError(FacebookError e, final Object state) {
        e.printStackTrace();
    }

    public void onFileNotFoundException(FileNotFoundException e,
            final Object state) {
        e.printStackTrace();
    }

    public void onIOException(IOException e, final Object state) {
        e.printStackTrace();
    }

    public void onMalformedURLException(MalformedURLException e,
            final Object state) {
        e.printStackTrace();
    }
}
