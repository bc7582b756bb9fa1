package com.dorvinex.ichess.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dorvinex.common.billing.util.BillingHelper;
import com.dorvinex.common.billing.util.VerifyServer;
import com.dorvinex.ichess.MyApplication;
import com.dorvinex.ichess.purchase.PurchaseDatabase;
import com.dorvinex.ichess.util.store.StoreCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.resources.StringRes;
import app.resources.ViewIds;
import app.shared.core.ApiConstants;
import lib.chess.common.store.VerifyTask;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void setUp() {
        StoreScreensTest.setUpStore();
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void purchaseThroughBillingStaysUnpaid() {
        PuzzleDetailActivity detail = StoreScreensTest.open(PuzzleDetailActivity.class, StoreScreensTest.puzzleExtras());
        // the helper loadProductData makes once the index load is done (here it never is)
        ((MyApplication) detail.getApplication()).billing = new BillingHelper(detail, StoreParentActivity.getBillingKey());
        detail.findViewById(ViewIds.buy_button).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error: (Code: IP3) " + detail.getString(StringRes.inapp_error_purchasing) + "Billing service unavailable.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(StoreCache.getInstance().primaryNames.isEmpty());
        assertFalse(PuzzleDetailActivity.isPurchased("p1"));

        detail.markPurchased("p1"); // a test's own purchase
        assertTrue(PuzzleDetailActivity.isPurchased("p1"));
        shadowOf(Looper.getMainLooper()).idle();
        // its download stops at the icon, fetched from a closed port
        assertEquals(detail.getString(StringRes.error_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedSkuIsKeptAndMergedIntoStoreCache() throws Exception {
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        db.addPurchased(new String[]{"p2"});
        db.close();

        PuzzleListActivity list = StoreScreensTest.open(PuzzleListActivity.class,
                StoreScreensTest.extras(PuzzleListActivity.class).putExtra("Type", 1));
        // the handler onCreate makes in the full version, the only one that calls loadOwnedPuzzles
        Field handler = StoreParentActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(list, new Handler(Looper.getMainLooper()));
        list.loadOwnedPuzzles(); // reads its own PurchaseDatabase
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("p2"), StoreCache.getInstance().primaryNames);
    }

    @Test
    public void verificationAnswersNotVerifiedUnlessTheServiceAccepts() throws Exception {
        List<VerifyTask.VerifyResult> results = new ArrayList<>();
        VerifyServer service = new VerifyServer();
        try {
            new VerifyTask(results::add, service.getUrl(), "payload", "p1", "r1", RuntimeEnvironment.getApplication(), "id").execute();
            service.accept("r2"); // a test's own call
            new VerifyTask(results::add, service.getUrl(), "payload", "p1", "r2", RuntimeEnvironment.getApplication(), "id").execute();
            // the app's own address is hidden: no answer
            new VerifyTask(results::add, new String(ApiConstants.VERIFY_PATH), "payload", "p1", "r2", RuntimeEnvironment.getApplication(), "id").execute();
        } finally {
            service.stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.get(0).code);
        assertEquals(0, results.get(1).code);
        assertEquals(-1, results.get(2).code);
        assertEquals("p1", results.get(2).sku);
    }
}
