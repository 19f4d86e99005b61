/*
 * Creates a standard Toast and swaps its view for the custom_toast layout showing the message.
 * From Android 12 (API level S) on, the layout also shows the app icon and uses tighter padding on
 * the right.
 */
package jp.co.telvivio.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.welmedex.Scheduler.R;

public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    @SuppressLint("ShowToast")
    static public Toast makeText(Context context, String msg, int duration) {

        Toast toast = Toast.makeText(context, msg, duration);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast, null);

        // This id comes from the androidx.media R class, so custom_toast must contain a view with
        // that exact id.
        TextView text = view.findViewById(androidx.media.R.id.text);
        ImageView ivAppIcon = view.findViewById(R.id.ivAppIcon);

        LinearLayout llCustomView = view.findViewById(R.id.llCustomView);

        text.setText(msg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // Android 12以降の場合はアイコンを表示し余白を変更
            ivAppIcon.setVisibility(View.VISIBLE);
            int right = context.getResources().getDimensionPixelOffset(R.dimen.dp_5);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_10);
            // dp_10 padding on the left, top and bottom, and dp_5 on the right.
            llCustomView.setPadding(padding, padding, right, padding);
        }

        toast.setView(view);

        return toast;
    }

}
