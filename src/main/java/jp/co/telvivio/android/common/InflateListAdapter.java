/*
 * Generic BaseAdapter over a fixed array that inflates one layout resource per row. It never binds
 * the item to the row, so rows show only the layout's static content unless getView is overridden.
 * It stores a CustomTimerListener it never calls itself; getListener hands it to code that builds
 * rows.
 */
package jp.co.telvivio.android.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class InflateListAdapter<T> extends BaseAdapter {
    private Context mContext;
    private int mID;
    private T[] mArray;
    private CustomTimerListener mListener;

    private LayoutInflater mLayoutInflater = null;

    public interface CustomTimerListener {
        void onCustomTimerButtonClick(String val);
        void onPhotoClick(String val);
    }

    public InflateListAdapter(Context context, int resId, T[] array) {
        mContext = context;
        mID = resId;
        mArray = array;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mArray.length;
    }

    public T getItem(int position) {
        return mArray[position];
    }

    /**
     * The row position is used as the item id.
     */
    public long getItemId(int position) {
        return position;
    }

    public Context getContext() {
        return mContext;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are returned unchanged. New rows are inflated without a parent, so layout
        // params on the XML root are not applied.
        if (null == convertView) {
            // ここでlayoutとひもづけをする
            convertView = mLayoutInflater.inflate(mID, null);
        }

        return convertView;
    }

    /**
     *
     * リスナー関連
     *
     */
    public void setCustomTimerListener(CustomTimerListener listener) {
        mListener = listener;
    }

    public CustomTimerListener getListener(){
        return mListener;
    }


}
