/*
 * Shows a fixed list of link titles through the ListFragment base class, and opening an item
 * starts the activity's browser on the URL at the same index. initViews sends an analytics page
 * view, sets the title and installs the adapter.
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

/**
 * dLinksTitle and dLinksURL are parallel arrays, so a title added to one needs its entry at the
 * same index in the other.
 */
public class LinkFragment extends ListFragment {

	// タイトル
	private final String[] dLinksTitle = { "メディアショップ",
			"ブルーレイ・DVD＆CD", "放送チャンネル", "BOOKS", "オフィシャルストア",
			"動画配信/ライブ中継", "音楽配信" };

	// URL
	private final String[] dLinksURL = { "http://www.media-shop.example/",
			"http://www.media-shop.example/shop/", "http://www.broadcast-channel.example",
			"http://www.media-shop.example/books/",
			"http://www.media-shop.example/store/",
			"http://video-service.example/vod/", "http://www.media-shop.example/music/" };

	public LinkFragment(Context context) {
		super(context);
	}

	public LinkFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		// The base views are set up first, so setTitle and setAdapter have a list to act on.
		super.initViews();

		// 解析　ページ測定
		AnalyticsUtil.sendView("LinkFragment", "リンク集画面");

		// タイトル
		setTitle("リンク集");
		setAdapter(new SimpleAdapter());
	}

	/**
	 * アイテムが選択された時
	 * 
	 * @param position
	 *            選択されたアイテムのインデックス
	 */
	public void onItemClicked(int position) {
		((MainActivity) getActivity()).startBrowser(dLinksURL[position]);
	}

	/**
	 * シンプルアダプター
	 */
	private class SimpleAdapter extends BaseAdapter {

		/**
		 * The row count comes from the title array, so every shown position has a matching URL.
		 */
		public int getCount() {
			return dLinksTitle.length;
		}

		public Object getItem(int position) {
			return dLinksTitle[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.cell_simple_list, null);

			TextSizeChangeLabel label = (TextSizeChangeLabel) view
					.findViewById(R.id.SimpleCellTxt);
			if (label != null) {
				label.setText(dLinksTitle[position]);
				label.refresh();
			}

			return view;
		}
	}
}
