/*
 * Looks up this app's resources by name at run time and reads a text asset into one string. The id
 * lookups differ only in the resource type passed to Resources.getIdentifier, and they always
 * search the app's own package.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtility
{
    /**
     * drawableリソースIDを取得
     * @param context コンテキスト
     * @param fileName リソース名
     * @return 　リソースID
     */
    public static int drawableResourceIdFromFileName(Context context, String fileName)
    {
        Resources r = context.getResources();
        // getIdentifier returns 0 when no drawable has that name, so callers must check for 0
        // before using the id.
        return r.getIdentifier(fileName, "drawable", context.getPackageName());
    }

    public static int xmlResourceIdFromFileName(Context context, String fileName)
    {
        Resources r = context.getResources();
        return r.getIdentifier(fileName, "xml", context.getPackageName());
    }

    public static String rawResourcePathFromFileName(Context context, String fileName)
    {
        Resources r = context.getResources();
        int identifier = r.getIdentifier(fileName, "raw", context.getPackageName());

        // return null if resource not found.
        String resourcePath = null;

        // When found, construct the android.resource path.
        if (identifier > 0)
        {
            resourcePath = "android.resource://" + context.getPackageName() + "/" + identifier;
        }

        return resourcePath;
    }

    public static String getTextFromAssets(Resources resources, String name, String charset)
    {
        StringBuilder sb = new StringBuilder();
        AssetManager assets = resources.getAssets();
        BufferedReader bufferedReader = null;
        try
        {
            InputStream in = assets.open(name);
            bufferedReader = new BufferedReader(new InputStreamReader(in, charset));
            String str;
            // readLine strips each line's terminator, so LF and CR LF in the asset both come back
            // as the platform separator.
            String lineSeparator = System.getProperty("line.separator");
            while ((str = bufferedReader.readLine()) != null)
            {
                // 特殊文字の＾Lをスペースに置換しておく
                str = str.replace((char) 12, (char) 32);
                sb.append(str).append(lineSeparator);
            }
            // 末尾の改行を除く
            if (sb.length() > 0)
            {
                // Drops one character, which is the whole trailing separator when that separator
                // is a single \n; an empty asset skips this step.
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        catch (IOException e)
        {
            // A missing asset, an unknown charset name or a read error is not thrown; the method
            // returns the lines gathered so far, which may be none.
            e.printStackTrace();
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }
}
