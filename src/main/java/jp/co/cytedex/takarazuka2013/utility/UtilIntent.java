package jp.co.cytedex.takarazuka2013.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UtilIntent
{

    public static Intent createGooglePlayIntent(Context context)
    {
        // Returns null for a null context instead of throwing.
        if (context == null)
        {
            return null;
        }

        Uri uri = Uri.parse(String.format("market://details?id=%s", context.getPackageName()));
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, uri);

        return googlePlayIntent;
    }
}
