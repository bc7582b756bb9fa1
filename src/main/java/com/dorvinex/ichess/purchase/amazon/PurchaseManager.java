/*
 * Turns Amazon purchase receipts into granted or revoked store items. Receipts pass through
 * handleReceipt to processReceipt. A cancelled receipt removes the item from PurchaseDatabase on a
 * background thread. Any other receipt is checked against the fulfilledSkus cache or sent to a
 * server VerifyTask, whose answer comes back through onVerified. Once verified, an item is marked
 * in the activity, saved to the database and reported as fulfilled to Amazon. A store refresh runs
 * only while a user is known.
 */
package com.dorvinex.ichess.purchase.amazon;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorvinex.ichess.MyApplication;
import com.dorvinex.ichess.purchase.PurchaseDatabase;
import com.dorvinex.ichess.ui.store.StoreParentActivity;
import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.store.StoreCache;

import app.resources.StringRes;

import app.shared.core.ApiConstants;
import lib.chess.common.store.PurchaseCallback;
import lib.chess.common.store.VerifyTask;
import lib.chess.common.store.VerifyTask.VerifyResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PurchaseManager implements PurchaseCallback {

	private static final String TAG = "b";

	/**
	 * Set by each server verification started, to the receipt id passed in, and read in
	 * onVerified, so it always holds the id of the most recent verification.
	 */
	private static String requestId;

	private final StoreParentActivity activity;

	private UserRecord currentUser;

	/**
	 * A SKU maps to true when granted and to false when verification failed; no entry means it has
	 * not been checked, and forgetSku clears an entry.
	 */
	private HashMap<String, Boolean> fulfilledSkus = new HashMap();

	public PurchaseManager(final StoreParentActivity activity){
		this.activity = activity;
	}

	private void removePurchases(final String[] skuList) {
		if (activity != null && skuList != null && skuList.length > 0) {
			final PurchaseDatabase database = new PurchaseDatabase(activity);
			database.removePurchased(skuList);
			database.close();
		}
	}

	private void grantPurchase(final String sku) {

		if (activity != null) {
			activity.markPurchased(sku);
			// The activity is updated first, then the database; both are skipped when no activity
			// is set.
			savePurchased(new String[]{sku});
		}
	}

	private void processReceipt(final Receipt receipt, final UserData userData) {
		try {
			final String sku = receipt.getSku();

			if (receipt.isCanceled()) {
				/* Revoking entitlement due to refund. */
				revokeCanceled(receipt, userData.getUserId());
			} else {
				// A cached false rejects the receipt without contacting the server again until
				// forgetSku removes the entry.
				final Boolean fulfillment = lookupVerification(receipt.getReceiptId(), userData, sku);
				if (fulfillment == null) {
					/* Outstanding server call, will continue once that call returns. */
					return;
				}

				if (!fulfillment) {
					reportVerificationFailure(sku);
					return;
				}
				// The purchase is granted only once per SKU, but fulfillment is still reported for
				// every receipt that passes.
				grantIfNew(sku);

				fulfillReceipt(receipt.getReceiptId());
			}

		} catch (Throwable e) {
			activity.showToast("Purchase cannot be completed, please retry");
			e.printStackTrace();
		}
	}

	private void fulfillReceipt(String receiptId) {
		if (receiptId != null) {
			try {
				PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
			} catch (Throwable t) {
				Log.e(TAG, "Failed to grant entitlement purchase, with error " + t.getMessage());
			}
		}
	}

	private void reportVerificationFailure(String sku) {
		activity
				.showToast( activity
						.getString(StringRes.amazon_purchase_cannot_be_verified_please_retry_later_));
		if (sku != null) {
			fulfilledSkus.put(sku, false);
		}
	}

	/**
	 * Only a SKU with no cache entry is granted; a SKU already marked true or false is left
	 * unchanged.
	 */
	private void grantIfNew(String sku) {
		if (fulfilledSkus.get(sku) == null) {
			grantPurchase(sku);
			fulfilledSkus.put(sku, true);
		}

	}

	/**
	 * Only the database row is removed; the SKU's cache entry and the activity's purchased mark
	 * are left as they are.
	 */
	private void revokeCanceled(final Receipt receipt, final String userId) {
		final String sku = receipt.getSku();

		new Thread() {
			@Override
			public void run() {
				final String[] skuList = new String[]{sku};

				removePurchases(skuList);

			}
		}.start();

	}

	private void startVerification(String requestId, String sku, String host, String userId) {

		String firebaseId = FirebaseInstanceId.getInstance().getId();
		// Runs the check for the user id on the thread pool from API 11 onward, and reports back
		// through onVerified.
		final VerifyTask verifyTask = new VerifyTask(this, new String(ApiConstants.VERIFY_URL),  host, sku, requestId, activity, firebaseId);

		if (Build.VERSION.SDK_INT >= 11) {
			verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
		} else {
			verifyTask.execute(userId);
		}
	}

	private Boolean lookupVerification(String requestid, UserData userData, String sku) {
		final Boolean fromCache = fulfilledSkus.get(sku);

		if (fromCache != null) {
			return fromCache;
		}
		PurchaseManager.requestId = requestid;
		startVerification(requestid, sku, new String(ApiConstants.VERIFY_HOST), userData.getUserId());

		return null;
	}

	public void onRequestFailed() {
		refreshStore();
	}

	/**
	 * Each price goes into the StoreCache singleton, and iterator.remove empties the caller's map
	 * as it is read.
	 */
	public void cachePrices(final Map<String, Product> products) {
		if (products != null) {
			/*
                 * The product price is received in the Product object.
                 */
			Set<Map.Entry<String, Product>> entrySet = products.entrySet();
			Iterator<Map.Entry<String, Product>> iterator = entrySet.iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, Product> prod = iterator.next();
				String sku = prod.getKey();
				Product p = prod.getValue();
				StoreCache.getInstance().entries.put(sku, p.getPrice());
				iterator.remove();
			}
		}
	}

	public void handleReceipt(final String parentRequestId, final Receipt receipt, final UserData userData) {

		final ProductType productType = receipt.getProductType();
		// Only entitled products are processed; receipts of any other product type are ignored.
		switch (productType) {
			case ENTITLED:
				processReceipt(receipt, userData);

				break;
		}
	}

	public void showPurchaseFailed(final String sku) {
		activity.showToast(activity.getString(StringRes.amazon_purchase_failed_));
	}

	private static class RefreshTask extends AsyncTask<String, String, String> {

		private final StoreParentActivity activity;

		public RefreshTask(final StoreParentActivity activity) {
			this.activity = activity;

		}

		@Override
		protected String doInBackground(final String... params) {

			activity.loadOwnedPuzzles();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			activity.sendQueryFinishedBroadcast();

		}

	}


	/**
	 * With no current user nothing happens, so a refresh requested before user data arrives is
	 * dropped.
	 */
	public void refreshStore() {
		if (this.currentUser != null) {
			// Owned puzzles load off the main thread, and the broadcast is sent in onPostExecute
			// on the main thread afterwards.
			new RefreshTask(activity).execute();
		}
	}



	public void forgetSku(String sku) {
		fulfilledSkus.remove(sku);
	}


	public void savePurchased(final String[] categories) {
		if (activity != null ) {
			final PurchaseDatabase database = new PurchaseDatabase(activity);
			database.addPurchased(categories);
			database.close();
		}
	}

	/**
	 * Refreshes only when the user changes: calling twice with the same id refreshes once, and a
	 * null id refreshes only if a user was set.
	 */
	public void updateUser(final String userId, final String marketplace) {
		if (null == userId) {
			if (this.currentUser != null) {
				this.currentUser = null;
				refreshStore();
			}
		} else if (this.currentUser == null || !userId.equals(this.currentUser.getUserId())) {
			this.currentUser = new UserRecord(userId, marketplace);
			refreshStore();
		}
	}

	@Override
	public void onVerified(final VerifyResult result) {
		if (result != null) {
			final String sku = result.sku;
			int code = result.code;
			// Code 0 grants the SKU and reports fulfillment, -1 shows a connectivity toast and
			// leaves the cache untouched so a later receipt retries, and any other code caches the
			// SKU as failed.
			if (0 == code) {
				grantIfNew(sku);
				fulfillReceipt(requestId);
				AnalyticsHelper.logEvent("", "NormalAmz","PurchaseAmz", (MyApplication)activity.getApplication(), sku);
			} else if (-1 == code) {
				Toast.makeText(activity, StringRes.error_check_internet,
						Toast.LENGTH_SHORT).show();
			} else {
				reportVerificationFailure(sku);
				AnalyticsHelper.logEvent("", "Cheapo","PurchaseFailedAmz", (MyApplication)activity.getApplication(), sku);
			}

		} else {
			// A missing result shows the failure toast but caches nothing, since no SKU is known.
			reportVerificationFailure(null);
		}
	}
}
