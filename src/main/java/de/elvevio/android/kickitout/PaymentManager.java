/*
 * Sells in-app extensions through Google Play Billing and confirms each completed purchase with
 * the account server before consuming it. prepare() creates and connects the billing client; once
 * it is connected, it loads prices for the stored extension list and recovers incomplete
 * purchases. Fetched SKU details are kept in skuDetailsMap, which both getPrice() and purchase()
 * read. Purchases from the billing listener and from the recovery query both go through
 * handlePurchase(): a purchased item is reported to the server, then consumed and marked complete,
 * while a pending one is saved so later purchase attempts are blocked.
 */
package de.elvevio.android.kickitout;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.elvevio.android.kickitout.model.ExtensionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentManager extends BasePaymentManager implements PurchasesUpdatedListener {

    private final BaseKickitoutActivity activity;

    private Handler handler = new Handler();
    private BillingClient billingClient;
    /**
     * Keyed by SKU id, which is the same string as ExtensionInfo.getId(); it stays empty until a
     * price query succeeds.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Holds the extension list if it arrives before prepare() has built the client, so the setup
     * callback can fetch its prices later.
     */
    private Collection<ExtensionInfo> extensionsForFetch;

    public PaymentManager(BaseKickitoutActivity baseKickitoutActivity) {

        super(baseKickitoutActivity);
        this.activity = baseKickitoutActivity;

    }

    /**
     * The query is asynchronous. The callback adds each returned SKU to skuDetailsMap and then
     * notifies the payment-info listener on the UI thread. On a non-zero response code or a null
     * list, it only logs, and the map keeps its earlier entries.
     */
    private void fetchPrices(Collection<ExtensionInfo> availableExtensions) {

        ArrayList<String> skuList = new ArrayList<>();

        for (ExtensionInfo ext : availableExtensions) {
            skuList.add(ext.getId());
        }

        SkuDetailsParams.Builder skuParams = SkuDetailsParams.newBuilder();
        skuParams.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(skuParams.build(), (billingResult, skuDetailsList) -> {

            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {

                for (SkuDetails details : skuDetailsList) {
                    Log.i("KiO", "available ext " + details.getSku() + " price " + details.getPrice());
                    skuDetailsMap.put(details.getSku(), details);

                }

                if(onUpdatePaymentInfoListener!=null) {
                    activity.runOnUiThread(() -> {
                        onUpdatePaymentInfoListener.onUpdatePaymentInfo();
                    });
                }

            } else {

                Log.w("KiO", "could not get details: "+billingResult.getDebugMessage());

            }

        });
    }

    private void handlePurchase(Purchase purchase) {
        // purchase state 1 = purchased, 2 = pending
        if(purchase.getPurchaseState()==1) {
            Log.d("KiO", "now consuming purchase " + purchase.getOrderId() + "...");
            // The order id, SKUs and token are all passed on, because the token is needed later to
            // consume the purchase once the server has accepted it.
            finishPaymentOnServer(purchase.getOrderId(), purchase.getSkus(), purchase.getPurchaseToken());
        } else if(purchase.getPurchaseState()==2) {
            Log.d("KiO", "purchase is pending: " + purchase.getOrderId()+" "+TextUtils.join(",",purchase.getSkus()));
            // One pending record is saved per SKU, which makes hasPendingPayment() block a new
            // purchase of each one. A purchase without an order id saves nothing.
            for (String sku : purchase.getSkus()) {
                activity.runOnUiThread(() -> {
                    if(purchase.getOrderId()!=null) savePendingPayment(purchase.getOrderId(), sku);
                });
            }
        } else {
            Log.d("KiO", "purchase " + purchase.getOrderId() + " is " + purchase.getPurchaseState());
        }
    }

    /**
     * Consuming a one-time product lets it be bought again. The payment is only marked complete
     * locally once Play confirms the consume with response code 0; any other result leaves the
     * purchase to be found again by handleIncompletePurchases().
     */
    private void markConsumed(String token, String orderId, String sku) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        billingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
            if (billingResult.getResponseCode() == 0) {

                markPaymentCompleteInternal(orderId, sku);

            }
        });
    }

    /**
     * The server call runs on a background thread, and each product id is confirmed on its own. If
     * the server refuses a product, that product is not consumed, so the purchase stays owned and
     * is retried on the next incomplete-purchase check.
     */
    protected void finishPaymentOnServer(String orderId, ArrayList<String> productIds, String token) {
        // Send to Server
        activity.executeInBackground(() -> {
            for (String productId : productIds) {
                if (activity.finishPaymentOnServer(orderId, productId, getShopname())) {
                    markConsumed(token, orderId, productId);
                } else {
                    Log.w("KiO", "could not notify account server");
                    FirebaseCrashlytics.getInstance().log("could not notify account server for team " + activity.getTeam().getId() + ", orderId=" + orderId + ", NOT consuming");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("PaymentException"));
                }
            }
        });
    }

    @Override
    public String getPayKeyCaption() {
        return "GOOGLE";
    }

    @Override
    public String getPrice(String productId) {
        // A live price is saved under "lastknownprice_" plus the id. If no details have been
        // fetched in this session, for example straight after a restart, the saved string is
        // returned, or "" if none was ever stored.
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        if (skuDetails == null) {
            return activity.getStringSetting("lastknownprice_" + productId, "");
        } else {
            activity.setStringSetting("lastknownprice_" + productId, skuDetails.getPrice());
            return skuDetails.getPrice();
        }
    }

    @Override
    public String getShopname() {
        return "android market";
    }

    @Override
    public void handleIncompletePurchases() {
        super.handleIncompletePurchases();
        Log.d("KiO", "looking for incomplete google purchases");
        // Only "inapp" purchases are queried, which matches the SKU type used in fetchPrices().
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();
        billingClient.queryPurchasesAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == 0) {
                Log.d("KiO", "found " + list.size() + " purchases");
                int i = 0;
                // Each owned purchase is handled again, so ones that were bought but never
                // confirmed with the server are sent again, and pending ones are recorded.
                for (Purchase purchase : list) {
                    Log.d("KiO", "found purchase " + purchase.getOrderId());
                    handlePurchase(purchase);
                    i++;
                }
                Log.i("KiO", "handled " + i + " incomplete purchases.");
            } else {
                Log.w("KiO", "could not query purchases: "+billingResult.getDebugMessage());
            }
        });
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // In Play Billing, code 0 means OK and code 1 means the user cancelled. A cancel is only
        // logged, while any other failure is reported to Crashlytics.
        if (billingResult.getResponseCode() == 0 && list != null) {
            //purchase complete
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 1) {
            Log.w("KiO", "cancelled payment: "+billingResult.getDebugMessage());
        } else {
            FirebaseCrashlytics.getInstance().log("could not finish payment for team " + activity.getTeam().getId() + ": " + billingResult.getDebugMessage());
            FirebaseCrashlytics.getInstance().recordException(new Exception("PaymentException"));
        }

    }

    @Override
    public void prepare() {

        PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // The client is created with this class as its purchase listener. Enabling pending
        // purchases for one-time products lets state-2 purchases reach handlePurchase().
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(params).build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult setupBillingResult) {
                if (setupBillingResult.getResponseCode() == 0) {
                    // Incomplete purchases are only recovered here if an extension list was stored
                    // before the client existed.
                    if (extensionsForFetch!=null) {
                        fetchPrices(extensionsForFetch);

                        handleIncompletePurchases();
                    }

                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }

        });

    }

    @Override
    public void purchase(ExtensionInfo extension) {
        // If prepare() has not run yet, there is no client to launch a billing flow with.
        if (billingClient == null) {
            Toast.makeText(activity, "Sorry, Payment is unavailable. Please restart and try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(activity, activity.getResources().getString(R.string.opening_google_pay), Toast.LENGTH_LONG).show();

        String sku = extension.getId();
        // Instead of starting a second payment for a SKU that is still pending, the code
        // re-queries owned purchases, which may resolve the pending one.
        if (hasPendingPayment(sku)) {
            Toast.makeText(activity, "Sorry, previous payment is still pending. Please wait...", Toast.LENGTH_LONG).show();
            // handle
            handleIncompletePurchases();

        } else {
            // find price
            SkuDetails skuDetails = skuDetailsMap.get(sku);
            // A purchase needs the SKU details returned by the price query; without them, the
            // billing flow cannot be built.
            if (skuDetails == null) {
                Toast.makeText(activity, "Sorry, Payment information for " + sku + " is currently unavailable. Please try again later.", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.i("KiO", "starting purchase of: " + extension.getId() + ", skuDetails: " + skuDetails);
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(LoginTokenProvider.get())
                    .build();

            BillingResult responseCode = billingClient.launchBillingFlow(activity, purchaseParams);

            // A zero code only means the Play purchase screen opened. The outcome arrives later
            // through onPurchasesUpdated().
            if (responseCode.getResponseCode() == 0) {
                // success
                notifyBillingFlowStarted(extension.getId());
            } else {
                Log.e("KiO", "could not launch payment: "+responseCode.getDebugMessage());
                FirebaseCrashlytics.getInstance().log("could not launch payment for team " + activity.getTeam().getId() + ": " + responseCode.getDebugMessage());
                FirebaseCrashlytics.getInstance().recordException(new Exception("PaymentException"));
                //could not launch
                Toast.makeText(activity, "Sorry, could not launch payment. Error code: " + responseCode.getDebugMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void setAvailableExtensionsIds(final Collection<ExtensionInfo> availableExtensions) {
        // A non-null client is treated as ready, and the fetch runs on a new thread. Otherwise the
        // list is stored for the setup callback in prepare().
        if (billingClient != null) {
            new Thread() {
                @Override
                public void run() {
                    fetchPrices(availableExtensions);
                }
            }.start();
        } else {
            Log.d("KiO", "billingClient not ready, postponing price fetching");
            extensionsForFetch = availableExtensions;

        }
    }

    /**
     * Nothing is released here; the billing client's connection is not ended.
     */
    @Override
    public void dismiss() {
    }
}
