/*
 * Fetches poster, cover, card and periodical images through the parser helpers with an
 * ImageFetcher and puts the result into an ImageView or hands it to a listener. Most methods
 * decode a bundled placeholder bitmap first and return it at once, while the download's callback
 * later replaces the view's bitmap. When a download yields null, the callback falls back to a team
 * default asset named by the two file-name tables or to a network-error drawable. Cover images
 * retry through the shared mCount field, and periodical requests share mGetPeriodicalImage and
 * mListener, which releaseData clears. OutOfMemoryError is caught at each decode, followed by
 * recycling and System.gc.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.uphyca.imageloadlib.ImageFetcher;

import common.util.UtilBitmap;
import common.util.UtilRelease;

import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.parseer.GetCardImage;
import jp.co.cytedex.takarazuka2013.parseer.GetCardThumbImage;
import jp.co.cytedex.takarazuka2013.parseer.GetCoverImage;
import jp.co.cytedex.takarazuka2013.parseer.GetCoverThumbImage;
import jp.co.cytedex.takarazuka2013.parseer.GetPeriodicalImage;
import jp.co.cytedex.takarazuka2013.parseer.GetPosterImage;
import jp.co.welmedex.Scheduler.R;

/**
 * Instance state is used only by the cover retry loop and the periodical request, so the thumbnail
 * and card methods behave the same on any instance.
 */
public class UtilWebBitmap {

	//デフォルト表紙画像ファイル名
	public static final String dDefCoverFileName[] = {
		null
		,"flower1"
		,"moon1"
		,"snow1"
		,"star1"
		,"cosmos1"
		,"superior1"
	};

	//デフォルトカード画像ファイル名
	public static final String dDefCardFileName[] = {
		null
		,"ranjutom01"
		,"ryumasaki01"
		,"sokazuho01"
		,"yuzukireon01"
		,"okikaname01"
		,"todorokiyu01"
	};

	/**
	 * Read when the periodical callback runs, not when the request starts, so whichever listener
	 * is set at that moment receives the image.
	 */
	private UtilWebBitmapListener mListener = null;
	/**
	 * The periodical request currently in flight, kept so a new request or releaseData can release
	 * it before it finishes.
	 */
	private GetPeriodicalImage mGetPeriodicalImage = null;
	/**
	 * ポスター画像を取得してImageViewにセットする
	 * @return 取得完了までの仮画像
	 */
	public static Bitmap getPosterImg(final ImageFetcher imgFetcher, final Context inContext, String posterUrl, final ImageView inIView){
		Bitmap defImg = null;
		try {
			// Decoded before the download starts so the caller gets something to show while the
			// request is pending.
			defImg = UtilBitmap.createBmpFromRes(inContext.getResources(),
					R.drawable.poster_now_printing, null);
			GetPosterImage.getImg(imgFetcher,posterUrl,new GetPosterImage.DLPosterListener() {

				@Override
				public void onGotImg(int status, Bitmap image) {

					// The bitmap already in the view is released before a new one is set, so the
					// old and new bitmaps are not both held.
					UtilRelease.releaseBmp(inIView);

					System.gc();

					Bitmap defImg = null;

					// 取れなかったらデフォルト画像をだす
					if (image == null) {
						try {
							defImg = UtilBitmap.createBmpFromRes(
									inContext.getResources(),
									R.drawable.poster_now_printing, null);
							image = defImg;
						} catch (OutOfMemoryError e) {
							if (image != null) {
								image.recycle();
								System.gc();
								image = defImg;
							}
						}
					}

					// ここでimgViewをセットする
					if (inIView != null && image != null) {
						inIView.setImageBitmap(image);
					}

					// The poster parser is released through a static call, so there is no
					// per-request parser object as in the other methods.
					GetPosterImage.releaseData();
				}
			});

			// Returned right after the request is handed off, so the caller shows the placeholder
			// until the callback sets the downloaded image.
			return defImg;

		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the partial placeholder is recycled and the decode is tried once
			// more outside any catch, so a second failure reaches the caller.
			if (defImg != null) {
				defImg.recycle();
				defImg = null;
			}
			System.gc();
			return UtilBitmap.createBmpFromRes(
					inContext.getResources(),
					R.drawable.poster_now_printing, null);

		}
	}

	/**
	 * Starts from the art_nodata placeholder. Unlike the card version, this method returns null if
	 * memory runs out, so the caller gets no placeholder.
	 */
	public Bitmap getCoverThumb(final ImageFetcher imgFetcher, final Context inContext, final int inCoverID, final int inTeamID,final int inDispNo, final ImageView inImgView){

		Bitmap defImg = null;
		try{
			defImg = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.art_nodata, null);

			final GetCoverThumbImage gpt = new GetCoverThumbImage();
			gpt.getImg(imgFetcher, inCoverID, new GetCoverThumbImage.DLCoverThumbListener() {

				@Override
				public void onGotImg(int status, Bitmap image) {

					UtilRelease.releaseBmp(inImgView);

					System.gc();
					try{
						// 取れなかったらデフォルト画像をだす
						if(image == null){
							// A negative display number means the team and display number come
							// from the database. For example, a result of {2, 1} selects
							// "art/moon1_thumb.jpg", and any second value other than 1 selects the
							// network-error thumbnail.
							if(inDispNo < 0){
								int[] cat_team = DatabaseManager.getInstance().getCoverTeamAndDispNo(inCoverID, false);
								if(cat_team[1] == 1){
									// 自分のサムネをそのチームのサムネにする
									image = UtilBitmap.createBmpFromAsset(inContext.getResources(), String.format("art/%s_thumb.jpg", dDefCoverFileName[(cat_team[0])]), null);
								}else{
									image = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.art_network_error_thumb, null);
								}
							}else if(inDispNo == 1){
								// A display number of 1 indexes the table by inTeamID directly.
								// For example, team 4 gives "art/star1_thumb.jpg". Index 0 of the
								// table is null, so team numbering starts at 1.
								image = UtilBitmap.createBmpFromAsset(inContext.getResources(), String.format("art/%s_thumb.jpg", dDefCoverFileName[inTeamID]), null);
							}else{
								image = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.art_network_error_thumb, null);
							}
						}
					}catch(OutOfMemoryError omee){
						if(image != null){
							image.recycle();
							image = null;
						}

						System.gc();
					}

					// ここでimgViewをセットする
					if(inImgView != null && image != null){
						inImgView.setImageBitmap(image);
					}

					// Each call creates its own parser, which is released after the view is
					// updated.
					gpt.releaseData();
				}
			});

			return defImg;
		}catch(OutOfMemoryError omee){
			if(defImg != null){
				defImg.recycle();
				defImg = null;
			}
			System.gc();

			return null;
		}
	}

	/**
	 * Mirrors getCoverThumb with the card tables and drawables. The lookup passes true so the
	 * database treats the ID as a card.
	 */
	public Bitmap getCardThumb(final ImageFetcher imgFetcher,final Context inContext, final int inCardID, final int inTeamID,final int inDispNo, final ImageView inImgView){

		Bitmap defImg = null;
		try{
			defImg = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.card_nodata, null);
			final GetCardThumbImage gpt = new GetCardThumbImage();
			gpt.getImg(imgFetcher, inCardID, new GetCardThumbImage.DLCardThumbListener() {

				@Override
				public void onGotImg(int status, Bitmap image) {

					UtilRelease.releaseBmp(inImgView);

					System.gc();
					try{
						// 取れなかったらデフォルト画像をだす
						if(image == null){
							if(inDispNo < 0){
								int[] cat_team = DatabaseManager.getInstance().getCoverTeamAndDispNo(inCardID, true);
								if(cat_team[1] == 1){
									// 自分のサムネをそのチームのサムネにする
									image = UtilBitmap.createBmpFromAsset(inContext.getResources(), String.format("card/%s_thumb.jpg", dDefCardFileName[(cat_team[0])]), null);
								}else{
									image = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.card_network_error, null);
								}
							}else if(inDispNo == 1){
								image = UtilBitmap.createBmpFromAsset(inContext.getResources(), String.format("card/%s_thumb.jpg", dDefCardFileName[inTeamID]), null);
							}else{
								image = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.card_network_error, null);
							}
						}
					}catch(OutOfMemoryError omee){
						if(image != null){
							image.recycle();
							image = null;
						}

						System.gc();
					}

					// ここでimgViewをセットする
					if(inImgView != null && image != null){
						inImgView.setImageBitmap(image);
					}

					gpt.releaseData();
				}
			});

			return defImg;

		}catch(OutOfMemoryError omee){
			if(defImg != null){
				defImg.recycle();
				defImg = null;
			}

			System.gc();
			// After recycling and collecting, the placeholder decode is retried once, and a second
			// OutOfMemoryError propagates to the caller.
			return UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.card_nodata, null);
		}
	}




	//Webから中画像の取得を試みた回数
	private int mCount = 0;

	/**
	 * Always returns null. The image reaches the view only through the callback, and mCount is
	 * reset so each call gets a fresh set of attempts.
	 */
	public Bitmap getCoverImg(final ImageFetcher imgFetcher,final Context inContext,  final int inCoverID, final int inTeamID, final int inDispNo, final ImageView inImgView) {

			mCount = 0;
			connectForCover(imgFetcher,inContext, inCoverID, inTeamID, inDispNo, inImgView);

			return null;
		}

	/**
	 * 画像取得パーサーを呼び出す（取得できなければ5回まで再試行）
	 */
	private void connectForCover(final ImageFetcher imgFetcher,final Context inContext, final int inCoverID, final int inTeamID, final int inDispNo, final ImageView inImgView){
		// Counted before the request, so the first attempt runs with mCount at 1.
		mCount++;

		final GetCoverImage gpi = new GetCoverImage();
		gpi.getImg(imgFetcher,inCoverID, new GetCoverImage.DLCoverListener() {

			@Override
			public void onGotImg(int status, Bitmap image) {

				UtilRelease.releaseBmp(inImgView);

				System.gc();
				if(image != null) {
					DebugLog.i("art", "画像あり - " + mCount);
					// imgViewをセットする
					if(inImgView != null){
						inImgView.setImageBitmap(image);
					}
					// A success resets the counter so the next failure sequence starts from zero.
					mCount = 0;
				}else{

					DebugLog.i("art", "画像なし - " + mCount + "- Status - " + status);

					// Retries while the failed attempt's count is at most 5. Attempts 1 through 5
					// each start another one, and the failure of attempt 6 falls through to the
					// defaults, so there are six downloads in all.
					if(mCount <= 5){
						connectForCover( imgFetcher,inContext, inCoverID, inTeamID, inDispNo, inImgView);
					}else{

						Bitmap defImg = null;
						try{
							// 取れなかったらデフォルト画像をだす
							if(inDispNo < 0){
								// The table choice is the same as in getCoverThumb, but the asset
								// names have no "_thumb" suffix. For example, {3, 1} gives
								// "art/snow1.jpg".
								int[] cat_team = DatabaseManager.getInstance().getCoverTeamAndDispNo(inCoverID, false);
								if(cat_team[1] == 1){
									// 自分の画像をそのチームの画像にする
									defImg = UtilBitmap.createBmpFromAsset(inContext.getResources(), String.format("art/%s.jpg", dDefCoverFileName[(cat_team[0])]), null);
								}else{
									defImg = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.art_network_error_thumb, null);
								}
							}else if(inDispNo == 1){
								defImg = UtilBitmap.createBmpFromAsset(inContext.getResources(), String.format("art/%s.jpg", dDefCoverFileName[inTeamID]), null);
							}else{
								defImg = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.art_network_error_thumb, null);
							}
						}catch(OutOfMemoryError omee){

							// defImg stays null, so the view is left empty because its previous
							// bitmap was already released.
							DebugLog.i("art", "メモリエラー - " + mCount);

							System.gc();
							System.gc();
						}

						// ここでimgViewをセットする
						if(inImgView != null && defImg != null){
							inImgView.setImageBitmap(defImg);
						}
					}
				}
				// Runs for every attempt, including those that start a retry, since each attempt
				// owns a new GetCoverImage.
				gpi.releaseData();
			}
		});
	}

	/**
	 * カード画像取得
	 * @param inCardID
	 * @param inImgView
	 * @return 取得完了までの仮画像
	 */
	public Bitmap getCardImg(final ImageFetcher imgFetcher,final Context inContext, final int inCardID, final int inTeamID, final int inDispNo, final ImageView inImgView) {

		Bitmap defImg = null;
		try {
			// The card_nodata placeholder is returned immediately, as in getCardThumb. The
			// fallbacks below use the full-size "card/%s.jpg" assets.
			defImg = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.card_nodata, null);
			final GetCardImage gpi = new GetCardImage();
			gpi.getImg(imgFetcher, inCardID, new GetCardImage.DLCardListener() {

				@Override
				public void onGotImg(int status, Bitmap image) {

					UtilRelease.releaseBmp(inImgView);

					System.gc();
					try {
						// 取れなかったらデフォルト画像をだす
						if(image == null){
							if(inDispNo < 0){
								int[] cat_team = DatabaseManager.getInstance().getCoverTeamAndDispNo(inCardID, true);
								if(cat_team[1] == 1){
									// 自分の画像をそのチームの画像にする
									image = UtilBitmap.createBmpFromAsset(inContext.getResources(), String.format("card/%s.jpg", dDefCardFileName[cat_team[0]]), null);
								}else{
									image = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.card_network_error, null);
								}
							}else if(inDispNo == 1){
								image = UtilBitmap.createBmpFromAsset(inContext.getResources(), String.format("card/%s.jpg", dDefCardFileName[inTeamID]), null);
							}else{
								image = UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.card_network_error, null);
							}
						}
					}catch(OutOfMemoryError omee){

						if(image != null){
							image.recycle();
							image = null;
						}

						System.gc();
					}

					// ここでimgViewをセットする
					if(inImgView != null && image != null){
						inImgView.setImageBitmap(image);
					}

					gpi.releaseData();
				}
			});

			return defImg;

		} catch (OutOfMemoryError e) {
			if(defImg != null){
				defImg.recycle();
				defImg = null;
			}

			// This path does not call System.gc before retrying the placeholder decode, and a
			// second failure propagates.
			return UtilBitmap.createBmpFromRes(inContext.getResources(), R.drawable.card_nodata, null);
		}
	}

	/**
	 * 機関誌の画像を取得（UI表示用）
	 * @param inPeriodicalCode   雑誌コード（取得するのに必要）
	 * @param inTitle 号数
	 * @param inListener 完了及び失敗時のリスナ
	 */
	public void getPeriodicalImg(final ImageFetcher imgFetcher,final Context inContext, String inPeriodicalCode, String inTitle, UtilWebBitmapListener inListener){
		mListener = inListener;

		try {
			// An earlier periodical request that is still pending is released before the new one
			// replaces it.
			if(mGetPeriodicalImage != null){
				mGetPeriodicalImage.releaseData();
			}
			final GetPeriodicalImage gpi = new GetPeriodicalImage();
			mGetPeriodicalImage = gpi;
			mGetPeriodicalImage.getImg(imgFetcher, inPeriodicalCode, inTitle, new GetPeriodicalImage.DLPeriodicalImageListener() {

				@Override
				public void onGotImg(int status, Bitmap image) {
					try{
						// 必ず解放する
						if(mGetPeriodicalImage == gpi){
							gpi.releaseData();
							mGetPeriodicalImage = null;
						}

						// リスナーがまだあればリスナーで画像をかえす
						if(mListener != null){
							mListener.onGotImg(image);

						// リスナーが無ければ画像を返さないでそのままリソースを解放
						}else if(image != null){
							image.recycle();
						}

					}catch (OutOfMemoryError e) {
						if(image != null){
							image.recycle();
							image = null;
						}
						System.gc();
					}

				}
			});

		} catch (OutOfMemoryError e) {
			// If memory runs out while starting the request, no listener call is made for it.
			System.gc();
		}
	}

	/**
	 * Releases any pending periodical request and drops the listener. A callback that still
	 * arrives later then recycles its image instead of delivering it.
	 */
	public void releaseData(){
		if(mGetPeriodicalImage != null){
			mGetPeriodicalImage.releaseData();
			mGetPeriodicalImage = null;
		}
		mListener = null;
	}

	/**
	 * リスナー
	 */
	public interface UtilWebBitmapListener{
		/**
		 * 画像取得完了時
		 */
		public void onGotImg(Bitmap inBmp);
	}
}
