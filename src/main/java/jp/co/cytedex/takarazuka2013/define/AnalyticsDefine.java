/*
 * Shared string constants, one per app screen, each holding the Japanese label for that screen
 * view. The class has only public static final String fields set from literals, so they are
 * compile-time constants. Java copies such values into the code that uses them, so callers must be
 * recompiled when a value changes.
 */
package jp.co.cytedex.takarazuka2013.define;

public class AnalyticsDefine
{
	/**
	 * The label in this value and in the yearly schedule value below ends without the 画面 suffix
	 * that most other labels here carry.
	 */
	public static final String ANALYTICS_VIEW_TAKARAZUKA_KAGEKI_NEWS = "宝塚歌劇ニュース";
	
	public static final String ANALYTICS_VIEW_SCHEDULE = "スケジュール画面";
	
	public static final String ANALYTICS_VIEW_ARTCOLLE = "アートコレクション画面";
	
	public static final String ANALYTICS_VIEW_ARTCOLLE_DETAILS = "アートコレクション詳細画面";
	
	public static final String ANALYTICS_VIEW_CARDCOLLE = "カードコレクション画面";
	
	public static final String ANALYTICS_VIEW_CARDCOLLE_DETAILS = "カードコレクション詳細画面";
	
	public static final String ANALYTICS_VIEW_STAMP = "スタンプ画面";
	
	public static final String ANALYTICS_VIEW_FEE = "有料コンテンツ画面";
	
	public static final String ANALYTICS_VIEW_MYMEMO = "マイメモ画面";
	
	public static final String ANALYTICS_VIEW_MYMEMO_DETAILS = "マイメモ詳細画面";
	
	/**
	 * The two correspondence labels differ only by the ライト word, so keep the full and lite screens
	 * on separate constants.
	 */
	public static final String ANALYTICS_VIEW_CORRESPONDENCE = "スケジューラー通信画面";
	
	public static final String ANALYTICS_VIEW_CORRESPONDENCE_LITE = "スケジューラー通信ライト画面";
	
	public static final String ANALYTICS_VIEW_SETTING = "設定画面";
	
	public static final String ANALYTICS_VIEW_INFORMATION = "お知らせ画面";
	
	public static final String ANALYTICS_VIEW_INFORMATION_DETAILS = "お知らせ詳細画面";
	
	public static final String ANALYTICS_VIEW_FRIENDSINFO = "友の会チケット先行販売日程画面";
	
	public static final String ANALYTICS_VIEW_FRIENDSINFO_DETAIL = "友の会チケット先行販売詳細画面";
	
	public static final String ANALYTICS_VIEW_PERFORMINFO = "公演案内画面";
	
	public static final String ANALYTICS_VIEW_PERFORMINFO_DETAILS = "公演案内詳細画面";
	
	public static final String ANALYTICS_VIEW_SEATINGLIST = "座席表画面";
	
	public static final String ANALYTICS_VIEW_YEARLYSCHEDULE = "年間スケジュール";
	
	public static final String ANALYTICS_VIEW_LINKS = "リンク集画面";
	
	public static final String ANALYTICS_VIEW_ABOUT = "About画面";
	
	public static final String ANALYTICS_VIEW_AR_FUNCTION = "AR機能画面";
	
	public static final String ANALYTICS_VIEW_AR_ABOUT = "AR説明画面";

	public static final String ANALYTICS_VIEW_AGREEMENT = "有料コンテンツ規約画面";
	
	public static final String ANALYTICS_VIEW_PRIVACY = "プライバシーポリシー画面";
	
	/**
	 * Label for the screen where an authentication number is entered.
	 */
	public static final String ANALYTICS_VIEW_CORD = "認証番号画面";
	// キャンペーン一覧画面
	public static final String ANALYTICS_VIEW_CAMPAINLIST = "キャンペーン一覧画面";
	// キャンペーン詳細画面
	public static final String ANALYTICS_VIEW_CAMPAINDETAIL = "キャンペーン詳細画面";
	
}
