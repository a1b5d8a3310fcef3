// Stand-in for the Play billing service, which is not rebuilt here. It answers unpaid: no
// purchase is ever restored or completed. Only the members the app calls are here.
package app.monetization;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;

import it.blub.daily.main.ProductIds;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private BillingListener listener;

    /**
     * The activity must implement BillingListener; every result goes there.
     */
    public BillingManager(Activity activity) {
        this.listener = (BillingListener) activity;
    }

    /**
     * Unpaid: there are no purchases to restore.
     */
    public void restorePurchases() {
        if (listener != null) {
            listener.onNoPurchases();
        }
    }

    /**
     * Hands the details of the in-app product to the listener; onFailure is run when they can't
     * be built.
     */
    public void queryProductDetails(ProductDetailsListener detailsListener, Runnable onFailure) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", ProductIds.INAPP_PRODUCT.getSecond())
                    .put("type", ProductIds.INAPP_PRODUCT.getFirst())
                    .put("title", "DailyPhoto Pro")
                    .put("price", "1,99 €");
            detailsListener.onProductDetails(new SkuDetails(json.toString()));
        } catch (JSONException e) {
            if (onFailure != null) {
                onFailure.run();
            }
        }
    }

    /**
     * Unpaid: the purchase flow always ends without a purchase.
     */
    public void launchPurchaseFlow() {
        if (listener != null) {
            listener.onPurchaseFailed(ProductIds.INAPP_PRODUCT.getFirst());
        }
    }

    public void dispose() {
        listener = null;
    }

    public interface ProductDetailsListener {
        void onProductDetails(SkuDetails details);
    }

    public interface BillingListener {
        void onPurchaseCompleted(String sku);

        void onPurchaseFailed(String skuType);

        void onNoPurchases();
    }
}
