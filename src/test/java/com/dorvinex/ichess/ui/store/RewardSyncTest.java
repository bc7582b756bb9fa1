/*
 * Starts a local app server stub on the port of the ichess.server property, signs a user in, and
 * sends one purchase through RewardSyncer. It then opens the store and expects that SKU among
 * StoreCache's secondary names. The order is needed: the server runs before the sync, and sign-in
 * comes before sending. The looper is idled after the send so posted results land before the store
 * opens.
 */
package com.dorvinex.ichess.ui.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.shared.reward.RewardSyncer;
import com.dorvinex.gift.pojo.IAPDetails;
import com.dorvinex.gift.pojo.SyncRewardDetails;
import com.dorvinex.ichess.util.store.StoreCache;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import java.io.File;
import java.net.URI;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import server.AppServerStub;

/** A signed-in user's purchases go up to the app's server and come back as rewards in the store. */
@RunWith(RobolectricTestRunner.class)
public class RewardSyncTest {
    /**
     * Created in the test itself, so tearDown needs the test to have reached the start.
     */
    private AppServerStub server;

    @After
    public void tearDown() {
        server.stop();
        // FirebaseAuth.getInstance() is shared, so signing out keeps the next test from starting
        // signed in.
        FirebaseAuth.getInstance().signOut();
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void syncedPurchaseComesBackAsRewardWhenTheStoreOpens() throws Exception {
        StoreScreensTest.setUpStore();
        // setUpStore() comes first because calling it loads StoreScreensTest, whose static block
        // sets ichess.server when it is absent; that way the property read here is never null.
        server = new AppServerStub(URI.create(System.getProperty("ichess.server")).getPort(), File.createTempFile("ver", ".txt"));
        server.start();
        FirebaseAuth.getInstance().signInWithCredential(new AuthCredential("uid-3", "bo@example.org", "Bo", null));
        SyncRewardDetails details = new SyncRewardDetails();
        IAPDetails iap = new IAPDetails();
        iap.setSkuId("sku.rook");
        details.setIapDetailsList(Collections.singletonList(iap));
        new RewardSyncer(RuntimeEnvironment.getApplication()).sendDetails(details);
        // Runs the main-thread work the send posted before the store screen opens.
        shadowOf(Looper.getMainLooper()).idle();

        StoreScreensTest.open(StoreActivity.class, StoreScreensTest.extras(StoreActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The SKU sent up at the start is expected back among the store's secondary names.
        assertTrue(StoreCache.getInstance().secondaryNames.contains("sku.rook"));
    }
}
