/*
 * Opens the puzzle detail screen with the extras a puzzle card sets, installs a billing helper by
 * hand, and presses buy. It checks that the failure appears as an error dialog and that nothing is
 * recorded as bought. Setup reuses StoreScreensTest's cleared store and inline background tasks.
 * The teardown step resets the AsyncTask shadow so the inline executor does not carry into other
 * tests.
 */
package com.dorvinex.ichess.ui.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dorvinex.common.billing.util.BillingHelper;
import com.dorvinex.ichess.MyApplication;
import com.dorvinex.ichess.util.store.StoreCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.resources.StringRes;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void setUp() {
        StoreScreensTest.setUpStore();
        // what the app posts as it starts (initServices sets up Picasso) runs before a screen opens
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void reset() {
        // Undoes the overrideExecutor call made in setUpStore.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void purchaseThroughBillingStaysUnpaid() {
        PuzzleDetailActivity detail = StoreScreensTest.open(PuzzleDetailActivity.class, StoreScreensTest.puzzleExtras());
        // the helper loadProductData makes once the index load is done (here it never is)
        ((MyApplication) detail.getApplication()).billing = new BillingHelper(detail, StoreParentActivity.getBillingKey());
        detail.findViewById(ViewIds.buy_button).performClick();

        // The most recently shown dialog, which is the one the failed purchase raised.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the app's text and the response code; the billing service's own message follows
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The full message is passed as the assertion message so a failure prints it; only the
        // start is compared, because the billing service's own text follows it.
        assertTrue(message, message.startsWith("Error: (Code: IP3) " + detail.getString(StringRes.inapp_error_purchasing)));
        // After the failure the purchase list stays empty and p1 does not count as bought.
        assertTrue(StoreCache.getInstance().primaryNames.isEmpty());
        assertFalse(PuzzleDetailActivity.isPurchased("p1"));
    }
}
