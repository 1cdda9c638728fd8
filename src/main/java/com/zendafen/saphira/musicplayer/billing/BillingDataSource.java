package com.zendafen.saphira.musicplayer.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Application-wide Play Billing state for the SKUs given at creation: whether each is purchased,
 * its store details (price), and the response code of the last purchase attempt.
 * A SKU counts as purchased only for a purchase in the PURCHASED state whose signature passes
 * Security.verifyPurchase and that is acknowledged (auto-consumed SKUs are consumed, never
 * owned). When the store cannot be reached, every SKU not yet known reads as not purchased.
 * As a lifecycle observer it refreshes the purchases each time the host resumes.
 */
public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener {

    private static final String TAG = "BillingDataSource";
    private static final long RECONNECT_DELAY_MS = 1000L;
    private static final long RECONNECT_DELAY_MAX_MS = 15L * 60L * 1000L;

    private static volatile BillingDataSource instance;

    private final BillingClient billingClient;
    private final List<String> inAppSkus;
    private final List<String> subscriptionSkus;
    private final Set<String> autoConsumeSkus;
    private final Map<String, MutableLiveData<Boolean>> purchasedLiveData = new HashMap<>();
    private final Map<String, MutableLiveData<SkuDetails>> skuDetailsLiveData = new HashMap<>();
    private final MutableLiveData<Integer> billingResponseCode = new MutableLiveData<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long reconnectDelay = RECONNECT_DELAY_MS;

    private BillingDataSource(Application application, String[] inAppSkus, String[] subscriptionSkus,
                              String[] autoConsumeSkus) {
        this.inAppSkus = asList(inAppSkus);
        this.subscriptionSkus = asList(subscriptionSkus);
        this.autoConsumeSkus = new HashSet<>(asList(autoConsumeSkus));
        List<String> allSkus = new ArrayList<>(this.inAppSkus);
        allSkus.addAll(this.subscriptionSkus);
        for (String sku : allSkus) {
            purchasedLiveData.put(sku, new MutableLiveData<>());
            skuDetailsLiveData.put(sku, new MutableLiveData<>());
        }
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
    }

    /**
     * The one data source of the process; the SKU lists of the first call are kept (null means
     * none).
     */
    public static BillingDataSource getInstance(@NonNull Application application, String[] inAppSkus,
                                                String[] subscriptionSkus, String[] autoConsumeSkus) {
        if (instance == null) {
            synchronized (BillingDataSource.class) {
                if (instance == null) {
                    instance = new BillingDataSource(application, inAppSkus, subscriptionSkus, autoConsumeSkus);
                }
            }
        }
        return instance;
    }

    /**
     * Emits once the purchase state of the SKU is known, and again on each change. The SKU must
     * be one given to getInstance.
     */
    public LiveData<Boolean> isPurchased(@NonNull String sku) {
        return purchasedLiveData.get(sku);
    }

    /** The store's formatted price of the SKU, once its details have been loaded. */
    public LiveData<String> getSkuPrice(@NonNull String sku) {
        return Transformations.map(skuDetailsLiveData.get(sku), SkuDetails::getPrice);
    }

    /**
     * Response code of the last purchase attempt: the code the purchase flow ended with, or the
     * code of a flow that could not start.
     */
    public MutableLiveData<Integer> getBillingResponseCode() {
        return billingResponseCode;
    }

    /**
     * Opens the store's purchase sheet for the SKU. Without the SKU's store details (store not
     * connected, or unknown product) nothing opens and SERVICE_DISCONNECTED or ITEM_UNAVAILABLE
     * is posted as the response code.
     */
    public void launchBillingFlow(Activity activity, @NonNull String sku) {
        MutableLiveData<SkuDetails> details = skuDetailsLiveData.get(sku);
        SkuDetails skuDetails = details == null ? null : details.getValue();
        if (skuDetails == null) {
            billingResponseCode.postValue(billingClient.isReady()
                    ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
                    : BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            return;
        }
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            billingResponseCode.postValue(result.getResponseCode());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        if (billingClient.isReady()) {
            refreshPurchases();
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            reconnectDelay = RECONNECT_DELAY_MS;
            querySkuDetails(BillingClient.SkuType.INAPP, inAppSkus);
            querySkuDetails(BillingClient.SkuType.SUBS, subscriptionSkus);
            refreshPurchases();
            return;
        }
        Log.w(TAG, "Billing setup failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // No store to ask, so nothing can be shown to be purchased.
        for (MutableLiveData<Boolean> purchased : purchasedLiveData.values()) {
            if (purchased.getValue() == null) {
                purchased.postValue(false);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        handler.postDelayed(() -> billingClient.startConnection(this), reconnectDelay);
        reconnectDelay = Math.min(reconnectDelay * 2, RECONNECT_DELAY_MAX_MS);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        billingResponseCode.postValue(billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases, null);
        }
    }

    private void querySkuDetails(String skuType, List<String> skus) {
        if (skus.isEmpty()) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skus).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                return;
            }
            for (SkuDetails skuDetails : skuDetailsList) {
                MutableLiveData<SkuDetails> details = skuDetailsLiveData.get(skuDetails.getSku());
                if (details != null) {
                    details.postValue(skuDetails);
                }
            }
        });
    }

    private void refreshPurchases() {
        queryPurchases(BillingClient.SkuType.INAPP, inAppSkus);
        queryPurchases(BillingClient.SkuType.SUBS, subscriptionSkus);
    }

    private void queryPurchases(String skuType, List<String> skus) {
        if (skus.isEmpty()) {
            return;
        }
        billingClient.queryPurchasesAsync(skuType, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchases, skus);
            }
        });
    }

    /**
     * Marks the SKUs of valid purchases as purchased, acknowledging or consuming them first where
     * needed. skusInList, when given, are the SKUs the list is complete for: those without a valid
     * purchase are marked not purchased.
     */
    private void processPurchases(List<Purchase> purchases, List<String> skusInList) {
        Set<String> owned = new HashSet<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !isSignatureValid(purchase)) {
                continue;
            }
            boolean autoConsume = false;
            for (String sku : purchase.getSkus()) {
                autoConsume |= autoConsumeSkus.contains(sku);
            }
            if (autoConsume) {
                consume(purchase);
            } else if (purchase.isAcknowledged()) {
                owned.addAll(purchase.getSkus());
                setPurchased(purchase.getSkus(), true);
            } else {
                owned.addAll(purchase.getSkus());
                acknowledge(purchase);
            }
        }
        if (skusInList != null) {
            for (String sku : skusInList) {
                if (!owned.contains(sku)) {
                    setPurchased(Collections.singletonList(sku), false);
                }
            }
        }
    }

    private boolean isSignatureValid(Purchase purchase) {
        try {
            return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
        } catch (IllegalArgumentException e) {
            // The embedded key is not valid Base64, so no signature can be checked against it.
            Log.w(TAG, "Purchase signature not verified: " + e.getMessage());
            return false;
        }
    }

    private void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                setPurchased(purchase.getSkus(), true);
            }
        });
    }

    private void consume(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "Consume failed: " + billingResult.getDebugMessage());
            }
        });
    }

    private void setPurchased(List<String> skus, boolean purchased) {
        for (String sku : skus) {
            MutableLiveData<Boolean> liveData = purchasedLiveData.get(sku);
            if (liveData != null) {
                liveData.postValue(purchased);
            }
        }
    }

    private static List<String> asList(String[] skus) {
        return skus == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(skus));
    }
}
