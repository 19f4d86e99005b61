/*
 * Builds the settings screen inside a ParentLayout: initViews inflates fragment_setting and
 * attaches one shared click listener to the holiday, character-size and header menu buttons.
 * reloadData rebuilds a list of category cells from DataManager's refill data when DataManager
 * reports a purchase, and hides that list otherwise. Each category's on/off state is a boolean in
 * PreferenceManager keyed by the category's display name, defaulting to true. Tapping a cell flips
 * that value and repaints only that cell. releaseData drops the scroll background and the listener
 * before handing over to the parent class.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.cytedex.takarazuka2013.utility.ResourceUtility;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class SettingFragment extends ParentLayout {

	public static final String dSNSLoginNotification								= "SNSLoginNotification";
	
	public SettingFragment(Context context) {
		super(context);
	}

	public SettingFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/// オーバーライド
	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 子のクラスで継承して、初期化処理を実装する
	 */
	public void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the params below, which fill this layout both ways, decide
		// its size.
		View self = layoutInflater.inflate(R.layout.fragment_setting, null, false);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(self, params);
		
		//各オブジェクト初期化
		Button holidayBtn = (Button) self.findViewById(R.id.holidayBtn);
		if (holidayBtn != null) {
			holidayBtn.setOnClickListener(mClickListener);
		}
		
		Button charSizeBtn = (Button) self.findViewById(R.id.charSizeBtn);
		if (charSizeBtn != null) {
			charSizeBtn.setOnClickListener(mClickListener);
		}		
		
		//ヘッダーのメニューボタン
		View button = findViewById(R.id.MenuBtn);
		if (button != null) {
			button.setOnClickListener(mClickListener);
		}
	}
	
	public void releaseData() {
		//背景解放
		ViewGroup scrollView = (ViewGroup) findViewById(R.id.scrollView);
		if (scrollView != null) {
			// Clearing the drawable's callback and the view's background breaks the link from the
			// drawable back to the view, so neither keeps the other after release.
			Drawable drawable = scrollView.getBackground();
			if (drawable != null) {
				drawable.setCallback(null);
				scrollView.setBackgroundDrawable(null);
			}
		}

		// Nulled before the parent release; cells built after this point by reloadData would get a
		// null listener and ignore taps.
		mClickListener = null;
		
		super.releaseData();
	}
	
	public void reloadData() {
		super.reloadData();
		
		//宝塚公式順番を取得してカテゴリに適応
		if(DataManager.sharedInstance().isPurchase(getContext())) {
			
			//カテゴリ表示あり
			LinearLayout cateView = (LinearLayout) findViewById(R.id.CategoryV);
			
			//見出しビューを退避しておく
			View sub = null;
			if (cateView != null) {
				cateView.setVisibility(View.VISIBLE);
				
				//一度全セルを削除する
				for (int index = cateView.getChildCount() - 1; index >= 0; --index) {
					View cellView = cateView.getChildAt(index);
					if (cellView.getId() == R.id.CateIndexTV) {
						sub = cellView;
					}
					cateView.removeViewAt(index);
				}
			}
			
			//追加し直す
			List<DatabaseObject.RefillData> datas = DataManager.sharedInstance().getRefillDatas();
			cateView = (LinearLayout) findViewById(R.id.CategoryV);
			if (cateView != null) {
				
				//一度カテゴリ名上に移動
				String[] imagePaths = { "btn_large_base_1", "btn_large_base_2", "btn_large_base_3" };
				// Re-adds the saved heading so it stays above the rebuilt cells.
				cateView.addView(sub);
				
				// One pass beyond the data builds a trailing "指定なし" (unspecified) cell; with 3
				// categories, indices 0 to 3 give 4 cells.
				for (int index = 0; index < datas.size() + 1; ++index) {
					
					View cellView = null;
					DatabaseObject.RefillData data = null;
					if (index < datas.size()) {
						data = datas.get(index);	
					}
					cellView = View.inflate(this.getContext(), R.layout.cell_category, null);
					
					if (cellView != null) {
						
						//セル状態の決定
						if (index == 0) {
							cellView.setBackgroundResource(ResourceUtility.xmlResourceIdFromFileName(this.getContext(), imagePaths[0]));
						} else if (index == datas.size()) {
							cellView.setBackgroundResource(ResourceUtility.xmlResourceIdFromFileName(this.getContext(), imagePaths[2]));
						} else {
							cellView.setBackgroundResource(ResourceUtility.xmlResourceIdFromFileName(this.getContext(), imagePaths[1]));
						}
						
						//セルのデータを設定
						String catName = "";
						if(index < datas.size()) {
							catName = data.name;
						} else 	{
							catName = "指定なし";
						}
						
						//チェックボックス設定
						View checkbox = cellView.findViewById(R.id.CateCB);
						if (checkbox != null) {
							// The checkmark shows when the preference stored under the category
							// name is true or has never been set.
							boolean value = PreferenceManager.sharedManager().getBoolValue(catName, true);
							if (value) {
								checkbox.setVisibility(View.VISIBLE);	
							} else {
								checkbox.setVisibility(View.GONE);
							}
						}
						
						//テキスト設定
						TextView textView = (TextView) cellView.findViewById(R.id.CateTxt);
						if (textView != null) {
							textView.setText(catName);
						}
						
						//インデックス
						cellView.setTag(index);
						cellView.setOnClickListener(mClickListener);
						
						//設定し終えたので追加
						cateView.addView(cellView);
					}
				}
			}
		} else 	{
			
			//カテゴリ表示無し
			LinearLayout cateView = (LinearLayout) findViewById(R.id.CategoryV);
			if (cateView != null) {
				cateView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shared by the buttons and by every category cell; each case is chosen by the clicked view's
	 * id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.CateCell:
				{
					// The preference key is the cell's visible text, so it must match the name
					// reloadData used when building the cell. A renamed category starts a fresh
					// key that reads as true.
					TextView textView = (TextView) v.findViewById(R.id.CateTxt);
					String catName = "";
					if (textView != null) {
						catName = textView.getText().toString();
					}
					
					boolean checked = PreferenceManager.sharedManager().getBoolValue(catName, true);
					checked = !checked;
					
					PreferenceManager.sharedManager().setKeyAndValue(catName, checked);
					
					//設定しなおす
					reloadCateCell(v, catName);
				}
				break;
			case R.id.MenuBtn:
				{
					//Menuのクリック処理
					menuBtnClicked(v);
				}
				break;
			case R.id.charSizeBtn:
				{
					//文字サイズ選択ダイアログ
					getActivity().showDialog(2);
				}
				break;
			case R.id.holidayBtn:
				{
					//臨休設定画面への遷移
					((MainActivity) getActivity()).startHolidayActivity();
				}
				break;
			}
		}
	};
	
	/**
	 * Repaints one cell from the stored preference with the same rules reloadData uses, so a
	 * toggled cell matches a freshly built one.
	 */
	private void reloadCateCell(View cellView, String cateName) {
		//チェックボックス設定
		View checkbox = cellView.findViewById(R.id.CateCB);
		if (checkbox != null) {
			boolean value = PreferenceManager.sharedManager().getBoolValue(cateName, true);
			if (value) {
				checkbox.setVisibility(View.VISIBLE);	
			} else {
				checkbox.setVisibility(View.GONE);
			}
		}
		
		//テキスト設定
		TextView textView = (TextView) cellView.findViewById(R.id.CateTxt);
		if (textView != null) {
			textView.setText(cateName);
		}
	}
}
