/*
 * Builds an ACTION_VIEW intent for a URL typed as PDF so the system can pick a viewer; the intent
 * is only built, not started.
 */
package jp.co.telvivio.android.common;

import android.content.Intent;
import android.net.Uri;

/**
 * ファイルを外部アプリで開くIntentの生成
 */
public class OpenFileForIntent {

    /**
     * @param url PDFのURL
     * @return PDFビューワーで開くIntent
     */
    public static Intent openPDF(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        return intent;
    }
}
