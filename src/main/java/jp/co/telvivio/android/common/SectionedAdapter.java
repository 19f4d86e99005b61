/*
 * List adapter that joins several child adapters, each preceded by a caption row. locate maps a
 * flat position to a section and a row within it. Every lookup (item, view type, enabled state,
 * view) goes through locate, so counts are re-read from the children on each call. The subclass
 * draws captions through getHeaderView, and rows are delegated to the child adapter.
 */
package jp.co.telvivio.android.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 見出し付きのセクションを並べるアダプタ
 * 各セクションは見出し行1つとそのアダプタの行からなる。位置はセクションをまたいで数える。
 * 見出し行はタップできず、getItem は見出しの文字列を返す。
 */
public abstract class SectionedAdapter extends BaseAdapter {
    private static final int TYPE_SECTION_HEADER = 0;

    private final List<String> mCaptions = new ArrayList<String>();
    private final List<Adapter> mAdapters = new ArrayList<Adapter>();

    /**
     * 見出し行の View を返す
     * @param caption 見出し
     * @param index セクション番号
     */
    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

    public void addSection(String caption, Adapter adapter) {
        mCaptions.add(caption);
        mAdapters.add(adapter);
        notifyDataSetChanged();
    }

    public int getCount() {
        int total = 0;
        for (Adapter adapter : mAdapters) {
            // Each section adds its rows plus one header row, even when the child is empty.
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * Finds the section of a position: returns {section, row in section}, row -1 for the header.
     */
    private int[] locate(int position) {
        for (int i = 0; i < mAdapters.size(); i++) {
            int size = mAdapters.get(i).getCount() + 1;
            if (position < size) {
                // Row -1 is the header: with sections of 2 and 3 rows, position 4 skips 3
                // positions and gives {1, 0}.
                return new int[] { i, position - 1 };
            }
            position -= size;
        }
        // A position past the end, or any position when there are no sections, throws.
        throw new IndexOutOfBoundsException();
    }

    public Object getItem(int position) {
        int[] loc = locate(position);
        if (loc[1] < 0) {
            return mCaptions.get(loc[0]);
        }
        return mAdapters.get(loc[0]).getItem(loc[1]);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is reserved for headers, and each child's types follow in section order.
        int total = 1;
        for (Adapter adapter : mAdapters) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] loc = locate(position);
        if (loc[1] < 0) {
            return TYPE_SECTION_HEADER;
        }
        int type = 1;
        for (int i = 0; i < loc[0]; i++) {
            type += mAdapters.get(i).getViewTypeCount();
        }
        // Offset by the type counts of the earlier sections: if section 0 has 2 types, type 0 of
        // section 1 becomes 3.
        return type + mAdapters.get(loc[0]).getItemViewType(loc[1]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] loc = locate(position);
        if (loc[1] < 0) {
            return false;
        }
        Adapter adapter = mAdapters.get(loc[0]);
        // Rows of a child that is not a ListAdapter are always enabled.
        return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(loc[1]);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int[] loc = locate(position);
        if (loc[1] < 0) {
            return getHeaderView(mCaptions.get(loc[0]), loc[0], convertView, parent);
        }
        return mAdapters.get(loc[0]).getView(loc[1], convertView, parent);
    }
}
