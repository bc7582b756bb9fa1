/*
 * Base activity for store screens: it keeps the local store index file in step with the server,
 * queries billing for owned products and prices, and puts the results in the shared StoreCache
 * that the lists read. The full version uses the Amazon PurchasingService. Otherwise a
 * BillingHelper kept on the application object is created lazily, set up, and then queried for
 * inventory. On create, if no prices are cached, LoadStoreIndexTask merges the server index into
 * the file in the background and then loads product data. A finished inventory query fills the
 * cache and sends a local broadcast that makes the subclass call refreshPuzzles. Purchases are
 * verified by a background task, then marked in the cache and reported for rewards. A one-time
 * sync of existing purchases is guarded by a preference flag that onSyncFinished sets.
 */
package com.dorvinex.ichess.ui.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazon.device.iap.PurchasingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.dorvinex.common.billing.util.BillingHelper;
import com.dorvinex.common.billing.util.BillingResult;
import com.dorvinex.common.billing.util.Inventory;
import com.dorvinex.common.billing.util.Purchase;
import com.dorvinex.common.billing.util.SkuDetails;
import com.dorvinex.common.util.EditorUtil;
import com.dorvinex.gift.pojo.IAPDetails;
import com.dorvinex.gift.pojo.Reward;
import com.dorvinex.gift.pojo.SyncRewardDetails;
import com.dorvinex.ichess.MyApplication;
import com.dorvinex.ichess.purchase.PurchaseDatabase;
import com.dorvinex.ichess.purchase.amazon.PurchaseHandler;
import com.dorvinex.ichess.purchase.amazon.PurchaseManager;
import com.dorvinex.ichess.ui.MainSettings;
import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.store.StoreCache;
import com.dorvinex.ichess.util.store.StoreClient;
import com.dorvinex.ichess.util.store.StoreFiles;

import app.shared.core.ApiConstants;
import app.resources.StringRes;
import app.shared.res.ThemeRes;
import app.reward.callback.RewardListener;
import app.shared.reward.RewardSyncer;
import app.reward.callback.SyncListener;
import lib.chess.common.store.PurchaseCallback;
import lib.chess.common.store.VerifyTask;
import puzzle.store.model.CatalogIndex;
import puzzle.store.model.PuzzleIndex;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class StoreParentActivity extends AppCompatActivity implements PurchaseCallback, SyncListener, RewardListener {


    private static final String TAG = StoreParentActivity.class.getSimpleName();

    /**
     * getBillingKey turns this array into the public key given to every new BillingHelper.
     */
    public static final char[] encodedChars = {'X', 'X', 'X', 'Y', 'O', 'U', 'R', '_', 'B', 'I', 'L', 'L', 'I', 'N', 'G', '_', 'K', 'E', 'Y', 'X', 'X', 'X'};
    public static final char[] paidSuffixChars = {'.', 'p', 'a', 'i', 'd'};
    /**
     * withPaidSuffix appends this to product ids.
     */
    public static final String paidSuffix = new String(paidSuffixChars);
    /**
     * Created in onCreate only when the full version is active. loadOwnedPuzzles posts its cache
     * update through it.
     */
    private Handler handler;

    /**
     * Set by setupPurchasingService. purchaseItem clears a SKU on it before buying through Amazon.
     */
    private PurchaseManager purchaseHelper;
    MyApplication application;
    private RewardSyncer rewardSyncer;


    /**
     * Runs on the local broadcast that sendQueryFinishedBroadcast sends once prices and owned SKUs
     * are cached, so the subclass redraws with the new data.
     */
    private BroadcastReceiver queryFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPuzzles();
        }
    };


    public abstract void refreshPuzzles();


    /**
     * Handles the inventory result for the non-full-version billing path. It walks the local
     * index, adds each owned SKU to primaryNames, and stores each known price in entries under the
     * index's product id.
     */
    BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // Results are dropped when the application's helper has been cleared, and also when
            // the query failed.
            if (application.billing == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }
            List<PuzzleIndex> indexList = null;
            try {
                indexList = loadStoreIndex(StoreParentActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            StoreCache storeCache = StoreCache.getInstance();

            List<Purchase> purchases = new ArrayList<>();

            if (indexList != null) {
                for (int i = 0; i < indexList.size(); i++) {
                    String sku = indexList.get(i).getProductId();
                    Purchase orderedPurchase = inventory.getPurchase(sku);
                    if (orderedPurchase != null) {
                        storeCache.primaryNames.add(orderedPurchase.getSku());
                        purchases.add(orderedPurchase);
                    }
                    SkuDetails details = inventory.getSkuDetails(sku);
                    if (details != null) {
                        storeCache.entries.put(sku, details.getPrice());
                    }
                }
                // Sent only when the index could be read, and after the cache writes, so
                // refreshPuzzles sees the new prices.
                sendQueryFinishedBroadcast();
            }

            // Runs even with no index. syncPurchases ignores an empty list.
            syncPurchases(purchases);


        }
    };
    /**
     * On failure, response codes -1005 and 1 show no dialog, while every other code shows an
     * error. Only code 7 goes on to verification; every other failure returns. On success, a
     * purchase is verified, and a null purchase gives a toast.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {

            if (result.isFailure()) {
                int respCode = result.getResponse();
                if (respCode != -1005 && respCode != 1) {
                    showError("(Code: IP" + respCode + ") " + getString(StringRes.inapp_error_purchasing) + result);
                }

                if (respCode != 7) {
                    return;
                }
            }

            if (purchase != null) {
                String payload = new String(ApiConstants.PAYLOAD_KEY);
                verifyPurchase(purchase.getReceipt(), purchase.getSku(), payload);
            } else {
                if (application != null) {
                    Toast.makeText(application.getApplicationContext(), StringRes.inapp_error_purchasing, Toast.LENGTH_LONG).show();
                }
            }

        }
    };

    /**
     * Runs on the thread pool so it does not queue behind other AsyncTasks on the serial executor.
     * This activity implements PurchaseCallback and is passed to the task; onVerified
     * handles the outcome.
     */
    private void verifyPurchase(String receipt, String sku, String payload) {
        // The Firebase instance id is sent with the receipt to the verify task.
        String instanceId = FirebaseInstanceId.getInstance().getId();
        String base64Url = new String(ApiConstants.VERIFY_PATH);


        VerifyTask verifyTask = new VerifyTask(this, base64Url, payload, sku, receipt, this,instanceId);
        verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    // appends the paid suffix when not running as the official package
    public static String withPaidSuffix(String sku, Context activity) {
        // For example, SKU "gold" in an unofficial package becomes "gold" + paidSuffix. In the
        // official package, or when the suffix is already there, the SKU comes back unchanged.
        if (!AnalyticsHelper.isOfficialPackage(activity) && !sku.contains(paidSuffix)) {
            sku += paidSuffix;
        }
        return sku;
    }

    /**
     * Returns null when the index file cannot be read or parses to nothing. An IOException from
     * reading goes to the caller.
     */
    public static List<PuzzleIndex> loadStoreIndex(Activity activity) throws IOException {
        String indexStr = StoreFiles.readExternalFile("StoreIndex.json", activity, "/store");


        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        if (indexStr != null) {
            // The JSON is parsed with the Jackson JSON factory into a CatalogIndex.
            CatalogIndex storeConfig = JacksonFactory.getDefaultInstance().fromString(indexStr, CatalogIndex.class);
            if (storeConfig != null) {
                return storeConfig.getIndexes();
            }
        }
        return null;
    }

    // strips three padding characters from each end of the encoded key
    public static String getBillingKey() {
        String encoded = new String(encodedChars);
        return new StringBuilder(encoded).delete(encoded.length() - 3, encoded.length()).delete(0, 3).toString();
    }

    /**
     * "-1", as with no local index, when the index parsed to nothing or has no entries.
     */
    private static String getFirstSku(CatalogIndex storeConfig) {
        // Otherwise the first entry's published date is returned. syncStoreIndex passes it to
        // StoreClient.getPublisher.
        if (storeConfig == null || storeConfig.getIndexes() == null || storeConfig.getIndexes().isEmpty())
            return "-1";
        return storeConfig.getIndexes().get(0).getPublishedDate();
    }

    /**
     * Returns an empty list when the index cannot be loaded. In the full version every SKU gets
     * the paid suffix, so it matches the ids used by the adapter.
     */
    public static ArrayList<String> getProductSkus(AppCompatActivity activity) {
        ArrayList<String> skus = new ArrayList<>();
        List<PuzzleIndex> indexList = null;

        try {
            indexList = loadStoreIndex(activity);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (indexList != null) {
            for (int i = 0; i < indexList.size(); i++) {
                PuzzleIndex puzzleIndex = indexList.get(i);
                String sku = puzzleIndex.getProductId();
                if (AnalyticsHelper.isFullVersion()) {
                    sku = withPaidSuffix(sku, activity);
                }
                skus.add(sku);
            }
        }
        return skus;
    }

    public static void queryInventory(BillingHelper billing, BillingHelper.QueryInventoryListener listener, AppCompatActivity activity) {
        if (billing != null) {
            // Any pending async operation on the helper is ended first, so the new query can
            // start.
            billing.endAsyncOperation();
        }
        ArrayList<String> productSkus = getProductSkus(activity);

        billing.queryInventoryAsync(true, productSkus, listener);
    }

    /**
     * Fetches index entries from the server using the first local entry's published date, or "-1"
     * without a local file. With both lists present, the server entries are put in front of the
     * local ones and written back. With no local file, the server index is written as it is. When
     * the server returns nothing, the file is left alone.
     */
    public static void syncStoreIndex(Activity activity) throws IOException {
        String indexStr = StoreFiles.readExternalFile("StoreIndex.json", activity, "/store");
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        String firstSku = "-1";
        CatalogIndex storeConfig = null;
        if (indexStr != null) {
            storeConfig = JacksonFactory.getDefaultInstance().fromString(indexStr, CatalogIndex.class);
            firstSku = StoreParentActivity.getFirstSku(storeConfig);
        }
        CatalogIndex publisherIndex = StoreClient.getPublisher(firstSku);

        if (publisherIndex != null) {
            List<PuzzleIndex> indexes = publisherIndex.getIndexes();
            if (indexes != null && storeConfig != null) {
                String indexesJson = gson.toJson(indexes);
                // Copies the PuzzleIndex items by serializing and parsing again.
                Type listType = new TypeToken<List<PuzzleIndex>>() {
                }.getType();
                List<PuzzleIndex> puzzleIndex = gson.fromJson(indexesJson, listType);
                List<PuzzleIndex> oldIndexes = storeConfig.getIndexes();
                // New entries go in front. For example, local [A, B] plus server [C] gives [C, A,
                // B], so the next sync reads C's date through getFirstSku.
                oldIndexes.addAll(0, puzzleIndex);
                String indexJson = gson.toJson(storeConfig);
                StoreFiles.writeExternalFile(indexJson, "StoreIndex.json", activity, "/store");
            } else if (indexes != null) {
                String indexJson = gson.toJson(publisherIndex);
                StoreFiles.writeExternalFile(indexJson, "StoreIndex.json", activity, "/store");
            }
        }
    }


    /**
     * Syncs the index file off the UI thread. onPostExecute then runs on the UI thread and loads
     * product data even if the sync failed, using whatever index file exists.
     */
    public class LoadStoreIndexTask extends AsyncTask<Void, Void, Void> {
        Activity activity;

        public LoadStoreIndexTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                syncStoreIndex(activity);
            } catch (IOException e) {
                // toasts must be shown on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, StringRes.error_check_internet, Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loadProductData();
        }
    }


    /**
     * Reports a single SKU with the current time as its purchase date, through a new RewardSyncer.
     * Being static, it needs only a Context.
     */
    public static void syncPurchaseReward(String sku, Context context) {

        SyncRewardDetails syncDetails = new SyncRewardDetails();
        String pkgName = new String(ApiConstants.PKG_NAME);
        syncDetails.setPkgName(pkgName);

        List<IAPDetails> iapDetailsList = new ArrayList<>();
        IAPDetails details = new IAPDetails();
        details.setSkuId(sku);
        details.setPurchaseDate(System.currentTimeMillis());
        iapDetailsList.add(details);
        syncDetails.setIapDetailsList(iapDetailsList);

        RewardSyncer syncer = new RewardSyncer(context);
        syncer.sendDetails(syncDetails);
    }


    private void setupPurchasingService() {
        purchaseHelper = new PurchaseManager(this);
        PurchaseHandler purchaseHandler = new PurchaseHandler(purchaseHelper);
        // The listener is registered with the application context, so it is not tied to this
        // activity instance.
        PurchasingService.registerListener(this.getApplicationContext(), purchaseHandler);
    }

    /**
     * Queries inventory only after setup succeeds. A failed setup ends without querying or
     * reporting.
     */
    public static void startBillingSetup(final BillingHelper helper, final BillingHelper.QueryInventoryListener listener, final AppCompatActivity activity) {
        helper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                if (helper == null) {
                    return;
                }
                queryInventory(helper, listener, activity);

            }
        });
    }

    /**
     * The full version asks Amazon for product data for the index SKUs, with duplicates collapsed
     * by the set. Otherwise an existing helper is reused if checkSetup passes. When there is no
     * helper, or checkSetup throws IllegalStateException, a new helper is built, set up, and then
     * queried.
     */
    private void loadProductData() {

        if (AnalyticsHelper.isFullVersion()) {
            ArrayList<String> productSkus = StoreParentActivity.getProductSkus(this);
            Set<String> productSkuSet = new HashSet<>(productSkus);
            PurchasingService.getProductData(productSkuSet);
        } else {
            if (application.billing == null) {
                String encoded = getBillingKey();
                application.billing = new BillingHelper(StoreParentActivity.this, encoded);
                startBillingSetup(application.billing, inventoryListener, this);
            } else {
                try {
                    application.billing.checkSetup();
                    queryInventory(application.billing, inventoryListener, this);
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                    String encoded = getBillingKey();
                    application.billing = new BillingHelper(this, encoded);
                    startBillingSetup(application.billing, inventoryListener, this);
                }

            }
        }

    }

    private void syncPurchases(List<Purchase> purchases) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag turns true only in onSyncFinished with result 1. Until then, every inventory
        // query that finds purchases tries the sync again.
        boolean synced = prefs.getBoolean("kpusy", false);
        if (!synced && purchases != null && purchases.size() > 0) {
            SyncRewardDetails syncDetails = new SyncRewardDetails();
            String pkgName = new String(ApiConstants.PKG_NAME);
            syncDetails.setPkgName(pkgName);

            List<IAPDetails> iapDetailsList = new ArrayList<>();
            for (Purchase purchase : purchases) {
                IAPDetails details = new IAPDetails();
                details.setSkuId(purchase.getSku());
                details.setPurchaseDate(purchase.getPurchaseTime());
                iapDetailsList.add(details);
            }
            syncDetails.setIapDetailsList(iapDetailsList);
            rewardSyncer.syncDetails(syncDetails, StoreParentActivity.this);
        }
    }

    @Override
    public void onRewardsLoaded(List<Reward> rewards) {
        if (rewards != null) {
            StoreCache storeCache = StoreCache.getInstance();
            for (Reward reward : rewards) {
                // Reward SKUs go into secondaryNames, kept apart from purchased SKUs in
                // primaryNames.
                storeCache.secondaryNames.add(reward.getSkuId());
            }
        }
    }

    void showDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    void showError(String s) {
        Log.e(TAG, "Error: " + s);
        showDialog("Error: " + s);
    }

    @Override
    public void onVerified(VerifyTask.VerifyResult result) {
        if (result != null) {
            int code = result.code;
            if (code == 0) {
                markPurchased(result.sku);
                AnalyticsHelper.logEvent("", "Normal", "Purchase", (MyApplication) getApplication(), result.sku);
                syncPurchaseReward(result.sku, this);
            } else if (-1 == code) {
                Toast.makeText(this, "(Code: SE1) " + getString(StringRes.error_check_internet), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "(Code: FD2) " + getString(StringRes.error_freedom), Toast.LENGTH_SHORT).show();
                AnalyticsHelper.logEvent("", "Cheapo", "PurchaseFailed", (MyApplication) getApplication(), result.sku);
            }
        } else {
            Toast.makeText(this, "(Code: FD3) " + getString(StringRes.error_freedom), Toast.LENGTH_SHORT).show();
        }
    }

    public void purchaseItem(String sku) {
        // The SKU is cleared in the purchase manager before the Amazon purchase starts.
        purchaseHelper.forgetSku(sku);
        PurchasingService.purchase(sku);
    }

    public void startPurchase(String sku) {
        BillingHelper helper = application.billing;
        if (helper != null) {
            // Ends any pending async operation so the purchase flow can start.
            helper.endAsyncOperation();
        }

        try {
            String payload = "payload";
            // Request code 10091 comes back through onActivityResult, which gives the result to
            // the helper. On IllegalStateException a new helper is set up and the purchase is
            // retried.
            application.billing.launchPurchaseFlow(this, sku, 10091,
                    purchaseListener, payload);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            retryPurchaseWithSetup(sku);
        }
    }

    /**
     * Reads the _ID column of the local purchase database as SKUs into a set. The cursor and
     * database are closed even if reading fails, and a null cursor returns with no change.
     */
    public void loadOwnedPuzzles() {
        PurchaseDatabase db = new PurchaseDatabase(this);
        Cursor cursor = db.getPurchased();
        if (cursor == null) {
            return;
        }
        final Set<String> purchased = new HashSet<>();
        try {
            final int COLUMN_ID = cursor.getColumnIndexOrThrow(android.provider.BaseColumns._ID);
            while (cursor.moveToNext()) {
                String sku = cursor.getString(COLUMN_ID);
                if (!purchased.contains(sku)) {
                    purchased.add(sku);
                }
            }
        } finally {
            cursor.close();
            db.close();
        }

        final StoreCache storeCache = StoreCache.getInstance();
        // The cache update is posted through the handler to run on the thread that created it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!storeCache.primaryNames.containsAll(purchased)) {
                    storeCache.primaryNames.addAll(purchased);
                }
            }
        });
    }


    public void markPurchased(String sku) {
        StoreCache storeCache = StoreCache.getInstance();
        storeCache.primaryNames.add(sku);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!application.billing.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static String passThrough(String productId) {
        return productId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeRes.MyTheme);
        StoreCache storeCache = StoreCache.getInstance();
        application = (MyApplication) getApplication();
        // The index is synced only when no prices are cached, so a return to the store reuses the
        // cached data.
        if (storeCache.entries.size() == 0) {
            new LoadStoreIndexTask(this).execute();
        }
        if (AnalyticsHelper.isFullVersion()) {
            handler = new Handler();
            setupPurchasingService();
        }

        // The action must match the one in sendQueryFinishedBroadcast. onDestroy unregisters the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(queryFinishReceiver, new IntentFilter("com.ichess.querryfinish"));
        rewardSyncer = new RewardSyncer(this);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        // The reward syncer is attached only when a Firebase user is signed in.
        if (currentUser != null) {
            rewardSyncer.attach(this);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(queryFinishReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AnalyticsHelper.isFullVersion()) {
            // Every resume in the full version asks Amazon for user data and purchase updates
            // again.
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    public void onSyncFinished(int result) {
        // Only result 1 sets the flag that stops syncPurchases from sending again.
        if (result == 1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("kpusy", true);
            EditorUtil.apply(editor);
        }
    }

    public void sendQueryFinishedBroadcast() {
        Intent intent = new Intent("com.ichess.querryfinish");
        // LocalBroadcastManager delivers only within this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Replaces the application's helper with a new one and starts the purchase flow only after
     * setup succeeds. It uses MainSettings.PURCHASE_PAYLOAD as the payload.
     */
    public void retryPurchaseWithSetup(final String sku) {
        String encoded = getBillingKey();
        String publicKey = encoded.toString();
        application.billing = new BillingHelper(StoreParentActivity.this, publicKey);
        application.billing.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                String payload = new String(MainSettings.PURCHASE_PAYLOAD);
                application.billing.launchPurchaseFlow(StoreParentActivity.this, sku, 10091,
                        purchaseListener, payload);
            }
        });
    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }
}
