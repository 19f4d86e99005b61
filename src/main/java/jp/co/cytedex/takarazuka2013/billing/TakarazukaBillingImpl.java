/*
 * Wraps the billing client for the two subscription products in predefinedSkus, whose positions
 * line up with SKU_CATALOG (0 is the basic pack, 1 the lite pack). initialize opens the connection
 * and tells its listener when it is ready; queryPurchases and startNewPurchaseOperation both
 * return early unless the client is ready, so they must follow that callback. queryPurchases
 * stores the active subscriptions in preferences, where isOwnedItem and getPurchaseInfoMessage
 * read them. A new purchase passes through product details, launchPurchaseFlow, onPurchasesUpdated
 * and acknowledgement. The query and the acknowledgement each end the connection afterwards, so
 * further calls need initialize again.
 */
package jp.co.cytedex.takarazuka2013.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public class TakarazukaBillingImpl implements PurchasesUpdatedListener {

	private static final String TAG = TakarazukaBillingImpl.class.getSimpleName();

	// BillingClient
	private BillingClient mBillingClient;

	/**
	 * Needed to build the client and to launch the purchase screen; the no-argument constructor
	 * leaves it null, and then initialize and launchPurchaseFlow do nothing.
	 */
	private Activity _activity = null;

	// 購入イベントインターフェース
	public interface ItemNewSubscriptionPurchaseSuccess {
		void onAcknowledgeResponseSuccess(
			Purchase purchase
		);
		void onPurchaseFailed(String description);
	}

	// リスナーインターフェース
	private ItemNewSubscriptionPurchaseSuccess _listenerNewSubscription;

	// 既存の購入確認インターフェース
	public interface ItemQueryPurchaseSuccess {
		void onQueryPurchasesSuccess(
			List<Purchase> purchaseList
		);
	}
	// リスナーインターフェース
	private ItemQueryPurchaseSuccess _listenerPurchase;

	// BillingClient コネクションインターフェース
	public interface ItemBillingConnectionEstablished {
    	// コネクション成功
    	void onConnectionSuccess();
    }
    // リスナーインターフェース
    private ItemBillingConnectionEstablished _listenerBilling;

	private TakarazukaBillingImpl mInstance;

	// コンストラクタ
	public TakarazukaBillingImpl() {
	}

	public TakarazukaBillingImpl(Activity activity) {
		_activity = activity;
	}
    
	/**
	 * Returns an instance that is created lazily and held by this object; it is built with the
	 * no-argument constructor, so it has no activity.
	 */
	public TakarazukaBillingImpl getInstance() {
		if (mInstance == null) {
			mInstance = new TakarazukaBillingImpl();
		}
		return mInstance;
	}

	/**
	  タカラヅカ観るプラス
	 */
	// 基本パック = "item.paid_content"
	// ライトパック = "item.lite_pack"
	public List<String> predefinedSkus = 
	        Arrays.asList(
	        		"item.paid_content", //サブスクプロダクトID
	        		"item.lite_pack"     //サブスクプロダクトID
	        );

	/**
	 * 商品情報
	 */
	// 商品情報(商品名、購入区分、商品価格)
	public static class CatalogEntry {

		public String sku;

		public Managed managed;

		public String name;

		public int price;

		public CatalogEntry(String sku, String name, int price, Managed managed) {
			this.sku = sku;
			this.managed = managed;
			this.name = name;
			this.price = price;
		}
	}

	/**
	 * Entries follow predefinedSkus order, so one index selects both the product id and its name
	 * and price.
	 */
	public final CatalogEntry[] SKU_CATALOG = new CatalogEntry[] {
			// タカラヅカ観るプラス
			new CatalogEntry(predefinedSkus.get(0), "基本パック", 350, Managed.UNMANAGED),
			new CatalogEntry(predefinedSkus.get(1), "ライトパック", 120, Managed.UNMANAGED),
	};

	// 購入区分
	public enum Managed {

		/**
		 * 消費商品
		 */
		MANAGED,

		/**
		 * 無消費商品（購入済み）
		 */
		UNMANAGED,

		/**
		 * サブスク商品
		 */
		SUBSCRIPTION
	}

	/**
	 * 初期化処理
	 */
	public void initialize(ItemBillingConnectionEstablished listener) {

		if(_activity == null){
			return;
		}

		_listenerBilling = listener;

		// setListener(this) routes every purchase-flow result to onPurchasesUpdated.
		mBillingClient = BillingClient.newBuilder(_activity)
				.enablePendingPurchases()
				.setListener(this)
				.build();

		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				DebugLog.i(TAG, "onBillingSetupFinished response code : " + billingResult.getResponseCode());
				// Only an OK setup reaches the listener; other codes and disconnects are only
				// logged.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (_listenerBilling != null) {
						_listenerBilling.onConnectionSuccess();
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				DebugLog.e(TAG,"onBillingServiceDisconnected");
			}
		});
	}

	/**
	 * 購入済み処理
	 */
	public void queryPurchases(ItemQueryPurchaseSuccess listener) {

		// The listener is stored before the readiness check, so an early return still replaces it,
		// with no callback.
		_listenerPurchase = listener;

		if (mBillingClient == null || !mBillingClient.isReady()) {
			DebugLog.e(TAG, "queryPurchases BillingClient : null/Not ready");
			return;
		}

		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.SUBS)
				.build();

		mBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchaseList) -> {
			DebugLog.i(TAG, "queryPurchases response code : " + billingResult.getResponseCode());
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				DebugLog.i(TAG, "queryPurchases BillingClient : success");
				// 購入確認したObjectを保持する
				PreferenceManager.sharedManager().setList(purchaseList);
			}
			// The listener is called for every response code, with whatever list the client
			// returned.
			_listenerPurchase.onQueryPurchasesSuccess(purchaseList);
			if (mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
				mBillingClient.endConnection();
				DebugLog.i(TAG, "queryPurchases BillingClient : CONNECTION DROPPED!");
			}
		});
	}

	/**
	 * 購入処理
	 */
	public void startNewPurchaseOperation(String skuListItem, ItemNewSubscriptionPurchaseSuccess listener) {

		_listenerNewSubscription = listener;

		if (mBillingClient == null || !mBillingClient.isReady()) {
			DebugLog.e(TAG, "startNewPurchaseOperation BillingClient : NOT READY");
			return;
		}

		// SKUセットを準備
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		// A single subscription product, identified by the id passed in.
		productList.add(QueryProductDetailsParams.Product.newBuilder()
				.setProductId(skuListItem)
				.setProductType(BillingClient.ProductType.SUBS)
				.build());


		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(Collections.unmodifiableList(productList))
						.build();


		mBillingClient.queryProductDetailsAsync(
				queryProductDetailsParams, (billingResult, productDetailsList) -> {
					// check billingResult
					DebugLog.i(TAG, "queryProductDetailsAsync response code : " + billingResult.getResponseCode());
					// process returned productDetailsList
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						// Each returned product opens its own purchase flow; a non-OK response
						// neither launches a flow nor reports to the listener.
						if (productDetailsList.size() > 0) {
							for (ProductDetails skuDetails : productDetailsList) {
								DebugLog.i(TAG, "queryProductDetailsAsync: " + skuDetails.getProductId());
								skuDetails.getSubscriptionOfferDetails();
								launchPurchaseFlow(skuDetails);
							}
						} else {
							DebugLog.e(TAG, "queryProductDetailsAsync: NO PRODUCTS FOUND!");
							listener.onPurchaseFailed("サブスクリプションが見つかりません。 あとでもう一度試してみてください。");
						}
					}
				}
		);
	}

	/**
	 * Buys the product with the offer token of its first subscription offer. The returned code is
	 * only logged; the purchase outcome arrives later in onPurchasesUpdated.
	 */
	private void launchPurchaseFlow(ProductDetails skuDetailsParam)
	{
		if(_activity == null)return;

		List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
		productDetailsParamsList.add(
						BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(skuDetailsParam)
								.setOfferToken(skuDetailsParam.getSubscriptionOfferDetails().get(0).getOfferToken())
								.build()
				);

		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(Collections.unmodifiableList(productDetailsParamsList))
				.build();

		BillingResult billingResult = mBillingClient.launchBillingFlow(_activity, billingFlowParams);
		int responseCode_Subscription = billingResult.getResponseCode();

		DebugLog.e(TAG, "purchaseItem responseCode: " + responseCode_Subscription);
	}


	/**
	 * App内課金後のコールバック処理(Purchase=購入済み)
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
		DebugLog.e(TAG, "onPurchasesUpdated response code : " + billingResult.getResponseCode());
		// OK with a list acknowledges each purchase; a cancel is only logged, while already-owned
		// and every other code report a message to the new-subscription listener.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
			for (Purchase purchase : purchaseList) {

				DebugLog.i(TAG, "BillingResult Product : " + purchase.getProducts().get(0));
				// Acknowledge処理を行う・・
				handlePurchaseAcknowledge(purchase);
			}

		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			// Handle an error caused by a user cancelling the purchase flow.
			DebugLog.e(TAG, "onPurchasesUpdated : CANCELED");
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			// item already owned -just release the callback
			DebugLog.e(TAG, "onPurchasesUpdated : ALREADY OWNED");
			_listenerNewSubscription.onPurchaseFailed("サブスクリプションはすでに購入済みです。");
		} else {
			// Handle any other error codes.
			DebugLog.e(TAG, "onPurchasesUpdated : UNKNOWN ERROR/DECLINED - Error code: " + billingResult.getResponseCode());
			_listenerNewSubscription.onPurchaseFailed("エラーが発生しました。");
		}
	}

	/**
	 * Acknowledge処理
	 */
	void handlePurchaseAcknowledge(Purchase purchase) {

		// Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
		// Verify the purchase.
		// Ensure entitlement was not already granted for this purchaseToken.
		// Grant entitlement to the user.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			// Only completed purchases not yet acknowledged are sent; pending or already
			// acknowledged ones produce no callback.
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();
				mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
					DebugLog.e(TAG,"acknowledgePurchase response code : " + billingResult.getResponseCode());
					if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
						DebugLog.d(TAG,"onAcknowledgePurchaseResponse : SUCCESS");
						// The listener learns of success only after the acknowledgement returns
						// OK.
						_listenerNewSubscription.onAcknowledgeResponseSuccess(purchase);
					}
					// The connection is closed after each acknowledgement response, whatever its
					// code.
					if (mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
						mBillingClient.endConnection();
					}
				});
			}
		}

	}

	/**
	 * 購入月からサーバ日時の月までを購入履歴に登録
	 */
	public void updatePeriodMonth(Purchase purchase) {

		/**基本パック**/
		if(purchase.getProducts().contains(predefinedSkus.get(0)) && purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED) {
			Calendar cal_purchase = getPurchaseTime(purchase.getPurchaseTime());

			if (DataManager.sharedInstance().mServerCal != null) {
				// Both calendars are clones, so advancing cal leaves the shared server calendar
				// untouched.
				Calendar cal = (Calendar) getPurchaseTime(purchase.getPurchaseTime()).clone();
				Calendar calendar_server = (Calendar) DataManager.sharedInstance().mServerCal.clone();

				while(true) {
					// && binds tighter than ||, so the test is: an earlier year, or the same year
					// with a month not after the server's. For a purchase in November of year Y
					// and a server time in February of Y+1, it records Y*100+11, Y*100+12,
					// (Y+1)*100+1 and (Y+1)*100+2, then stops.
					if(cal.get(Calendar.YEAR) < calendar_server.get(Calendar.YEAR) ||
							(cal.get(Calendar.YEAR) == calendar_server.get(Calendar.YEAR)) && (cal.get(Calendar.MONTH) <= calendar_server.get(Calendar.MONTH))
					) {
						setStdPeriodMonth(cal);
						cal.add(Calendar.MONTH, 1);
					} else {
						break;
					}
				}
			}
		}

		/**ライトパック**/
		if(purchase.getProducts().contains(predefinedSkus.get(1)) && purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED) {
			Calendar cal_purchase = getPurchaseTime(purchase.getPurchaseTime());

			if (DataManager.sharedInstance().mServerCal != null) {
				Calendar cal = (Calendar) getPurchaseTime(purchase.getPurchaseTime()).clone();
				Calendar calendar_server = (Calendar) DataManager.sharedInstance().mServerCal.clone();

				while(true) {
					if(cal.get(Calendar.YEAR) < calendar_server.get(Calendar.YEAR) ||
							(cal.get(Calendar.YEAR) == calendar_server.get(Calendar.YEAR)) && (cal.get(Calendar.MONTH) <= calendar_server.get(Calendar.MONTH))
					) {
						setLitePeriodMonth(cal);
						cal.add(Calendar.MONTH, 1);
					} else {
						break;
					}
				}
			}
		}
	}

	/**
	 * 1.Calendarクラスのgetインスタンス
	 */
	public Calendar getPurchaseTime(long purchase_time_millis){
		// Uses the device's default time zone, so month boundaries follow local time.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(purchase_time_millis);
		return cal;
	}

	/**
	 * ユーザ日付管理
	 */
	private void setStdPeriodMonth(Calendar inCal) {
		DebugLog.i(TAG, "setStdPeriodMonth : cal=" + inCal);
		// Encodes the month as year*100 plus the one-based month, so December of year Y becomes
		// Y*100+12.
		PreferenceManager.sharedManager().addStdPurchaseYmHistory(inCal.get(Calendar.YEAR) * 100 + inCal.get(Calendar.MONTH) + 1);

	}

	/**
	 * ユーザ日付管理
	 */
	private void setLitePeriodMonth(Calendar inCal) {
		DebugLog.i(TAG, "setLitePeriodMonth : cal=" + inCal);
		PreferenceManager.sharedManager().addLitePurchaseYmHistory(inCal.get(Calendar.YEAR) * 100 + inCal.get(Calendar.MONTH) + 1);
	}

	/**
	 * 購入済み Check処理(引数１:SKU商品のlist順による)
	 */
	public boolean isOwnedItem(int inCatalogNo)
	{
		DebugLog.i(TAG, "isOwnedItem : inCatalogNo= " + inCatalogNo);

		// inCatalogNo must be 0 or 1 to index predefinedSkus. The first saved purchase that
		// contains that id decides the answer, and it counts as owned only in the purchased state.
		List<Purchase> purchaseList = PreferenceManager.sharedManager().getPreviousPurchaseList();
		boolean isOwnedItem = false;

		if(purchaseList.size() > 0) {

			Iterator<Purchase> iterator = purchaseList.iterator();
			Purchase purchase;

			while (iterator.hasNext()) {
				purchase = iterator.next();
				if(purchase.getProducts().contains(predefinedSkus.get(inCatalogNo))) {
					isOwnedItem = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
					break;
				}
			}
		}
		return isOwnedItem;
	}

	/**
	 * 商品価格 Get処理
	 */
	public int getPrice(int inCatalogNo) {
		DebugLog.i(TAG, "SKU - getPrice : inCatalogNo=" + inCatalogNo);
		// Takes the same 0 or 1 index as isOwnedItem, read from SKU_CATALOG.
		return SKU_CATALOG[inCatalogNo].price;
	}

	/**
	 * 注文情報 Get処理
	 */
	public String getPurchaseInfoMessage(String inSKU) {

		DebugLog.i(TAG, "getPurchaseInfoMessage : inSKU=" + inSKU);

		List<Purchase> purchaseList = PreferenceManager.sharedManager().getPreviousPurchaseList();

		String orderInfo = "";

		if(purchaseList != null && purchaseList.size() > 0) {

			Purchase ownedPurchase = null;

			// The loop does not stop early, so the last matching purchase in the list is the one
			// reported.
			for (Purchase purchase : purchaseList) {
				if(purchase.getProducts().contains(inSKU)) {
					ownedPurchase = purchase;
				}
			}

			if(ownedPurchase != null) {
				Calendar cal_purchase = getPurchaseTime(ownedPurchase.getPurchaseTime());
				// Builds a text of name, order id, price and local purchase time; for example, the
				// basic pack prints its price as 350. inSKU must be one of predefinedSkus for the
				// catalog lookup.
				orderInfo = String.format(
						Locale.JAPAN,
						"商品名 : %s\n注文番号 : %s\n価格 : %s\n購入日 : %04d/%02d/%02d %02d:%02d",
						SKU_CATALOG[predefinedSkus.indexOf(inSKU)].name,
						ownedPurchase.getOrderId(),
						SKU_CATALOG[predefinedSkus.indexOf(inSKU)].price,
						cal_purchase.get(Calendar.YEAR), cal_purchase.get(Calendar.MONTH) + 1, cal_purchase.get(Calendar.DAY_OF_MONTH), cal_purchase.get(Calendar.HOUR_OF_DAY), cal_purchase.get(Calendar.MINUTE)
				);
			}
		}

		// Empty when the saved list is null or empty, or when no purchase contains inSKU.
		return orderInfo;
	}
}
