/*
 * Looks up a resource id by name among the drawable or xml resources of the app's own package;
 * getIdentifier returns 0 when no resource has that name.
 */
package jp.co.telvivio.android.common;

import android.content.Context;

public class UtilNameToResID {

    public static int convertDrawable(Context context, String name){
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int convertXml(Context context, String name){
        return context.getResources().getIdentifier(name, "xml", context.getPackageName());
    }



}
