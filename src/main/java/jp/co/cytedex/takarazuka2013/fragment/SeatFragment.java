/*
 * Lists theater seat charts. A fixed table pairs each theater's display name with a PDF file name.
 * The adapter shows the names in table order, and a tap on a row builds the PDF address from the
 * server's pdf path plus that row's file name, then passes it to MainActivity's PDF viewer.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.co.cytedex.takarazuka2013.customui.TextSizeChangeLabel;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class SeatFragment extends ListFragment {
    public SeatFragment(Context context) {
        super(context);
    }

    public SeatFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeatFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each row is {display name, PDF file name}, and the row order is the list position order used
     * by both the adapter and onItemClicked.
     */
    private final String[][] dTheaters = {
		{ "宝塚大劇場", "tg2012.pdf" },
		{ "東京宝塚劇場", "tt2012.pdf" },
		{ "宝塚バウホール", "bhseat2009_01.pdf" },
		{ "梅田芸術劇場メインホール", "umeda.pdf" },
		{ "梅田芸術劇場シアタードラマシティ", "tdrama.pdf" },
		{ "博多座", "06hakataza.pdf" },
		{ "東京国際フォーラム", "07t-i-forum.pdf" },
		{ "TBS赤坂ACTシアター", "08tbs-akasaka-act.pdf" },
		{ "日本青年館ホール", "09nippon-seinenkan.pdf" },
		{ "御園座", "misonoza.pdf" },
		{ "KAAT 神奈川芸術劇場", "kaat.pdf" },
		{ "東急シアターオーブ", "theatreorb.pdf" } };

    @Override
    public void initViews() {
        super.initViews();
        AnalyticsUtil.sendView(getClass().getSimpleName(), "座席表画面");
        setTitle("座席表");

        setAdapter(new SimpleAdapter());
    }

    @Override
    public void onItemClicked(int position) {
        // Example: tapping position 0 appends "tg2012.pdf", the first row's file name, to the pdf
        // path.
        String url = "http://app-server.example:50051/pdf/" + dTheaters[position][1];
        ((MainActivity) getActivity()).startPDFViewer(url);
    }

    private class SimpleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dTheaters.length;
        }

        @Override
        public Object getItem(int position) {
            return dTheaters[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, since the table is fixed and has no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)getActivity().getApplicationContext()
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new cell is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.cell_simple_list, null);
            TextSizeChangeLabel label = (TextSizeChangeLabel) view.findViewById(R.id.SimpleCellTxt);
            if (label != null) {
                label.setText(dTheaters[position][0]);
                // refresh is called after setText so the label applies its size handling to the
                // new text.
                label.refresh();
            }
            return view;
        }
    }
}
