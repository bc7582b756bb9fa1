/*
 * Receives the Amazon in-app purchasing SDK callbacks and forwards each result to PurchaseManager.
 * Price data is cached, and purchase and update receipts go to handleReceipt. User data updates or
 * clears the current user. A failure either shows a purchase-failed message or falls back to
 * refreshing the store, and successful paths end with refreshStore.
 */
package com.dorvinex.ichess.purchase.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Map;

public class PurchaseHandler implements PurchasingListener {

    private final PurchaseManager manager;

    public PurchaseHandler(final PurchaseManager manager){
        this.manager = manager;
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // The list of unavailable SKUs is fetched and then discarded.
                response.getUnavailableSkus();

                final Map<String, Product> products = response.getProductData();
                // cachePrices empties the map as it copies prices, so products must not be read
                // after this call.
                manager.cachePrices(products);
                manager.refreshStore();

                break;
            case FAILED:
                manager.onRequestFailed();
                break;
            case NOT_SUPPORTED:
                manager.onRequestFailed();
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();

        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        // A failed purchase carries no receipt
        final String sku = response.getReceipt() != null ? response.getReceipt().getSku() : null;
        switch (status) {
            case SUCCESSFUL:
            // An already-purchased response is handled like a new purchase, so the receipt is
            // verified and granted through the same path.
            case ALREADY_PURCHASED:
                final Receipt receipt = response.getReceipt();
                manager.updateUser(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                manager.handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                manager.refreshStore();

                break;
            case FAILED:
            case NOT_SUPPORTED:
                manager.showPurchaseFailed(sku);
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                String userId = response.getUserData().getUserId();
                manager.updateUser(userId, response.getUserData().getMarketplace());

                for (final Receipt receipt : response.getReceipts()) {
                    manager.handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                }

                // When more receipts remain, the next page is requested with false, which
                // continues from the last position; the store is still refreshed for each page.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                manager.refreshStore();
                break;
            case FAILED:
            case NOT_SUPPORTED:
                manager.onRequestFailed();
                break;
        }
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                manager.updateUser(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                // Passing null clears the current user, which triggers a refresh only if a user
                // was set.
                manager.updateUser(null, null);
                break;
        }
    }
}
