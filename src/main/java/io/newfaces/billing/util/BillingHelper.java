/*
 * startSetup binds Play's billing service, and the service field is set only once subscriptions
 * are confirmed. queryInventoryAsync and launchPurchaseFlow each claim the single asyncOperation
 * slot through checkReady, so one runs at a time. The slot is freed when an inventory result is
 * posted back, when a purchase fails to start, when handleActivityResult consumes a result, or via
 * endAsyncOperation. Inventory reading runs on a new thread and reports on the main thread;
 * purchases depend on the activity forwarding onActivityResult.
 */
package io.newfaces.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of Google Play's in-app billing service (API version 3). Every product is a
 * subscription. Purchases count only when their signature verifies against the app's public key.
 */
public class BillingHelper {
    /**
     * Response codes as Play billing uses them: 0 OK, 1 user canceled, 3 billing unavailable, 6
     * error; other codes from Play pass through unchanged.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ERROR = 6;

    private static final int API_VERSION = 3;
    private static final String SUBS = "subs";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection connection;
    /**
     * Null until setup confirms subscription support, and again after a disconnect or dispose.
     */
    private volatile IInAppBillingService service;
    private volatile boolean disposed;
    private String asyncOperation;
    /**
     * Request code and listener of the purchase awaiting handleActivityResult; a null listener
     * means none is pending.
     */
    private int purchaseRequestCode;
    private BillingPurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // Keeps the application context when there is one, so the binding is not tied to the
        // activity passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.publicKey = base64PublicKey;
    }

    /** Binds Play's billing service and checks that it supports subscriptions. */
    public void startSetup(final BillingSetupCallback callback) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, and the callback is never
                // called.
                if (disposed) return;
                IInAppBillingService s = binder == null ? null : IInAppBillingService.Stub.asInterface(binder);
                if (s == null) {
                    callback.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
                    return;
                }
                try {
                    // Setup succeeds only if subscriptions are supported; any other response code
                    // goes to the callback as is.
                    int response = s.isBillingSupported(API_VERSION, context.getPackageName(), SUBS);
                    if (response != RESULT_OK) {
                        callback.onSetupFinished(new BillingResult(response, "Subscriptions not supported"));
                        return;
                    }
                    // Assigned only after the check passes, so callers see no service until setup
                    // has fully succeeded.
                    service = s;
                    callback.onSetupFinished(new BillingResult(RESULT_OK, "Setup successful"));
                } catch (Exception e) {
                    callback.onSetupFinished(new BillingResult(RESULT_ERROR, "Setup failed: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION);
        // Limits the bind to the Play Store package; newer Android versions reject implicit
        // service intents, and such an exception counts as not bound.
        intent.setPackage(STORE_PACKAGE);
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            bound = false;
        }
        // A successful bind reports later from onServiceConnected; a failed one reports here at
        // once.
        if (!bound) {
            callback.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    public void dispose() {
        // Set first so connection and inventory callbacks still on their way see it and do
        // nothing.
        disposed = true;
        service = null;
        purchaseListener = null;
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
                // it was never bound
            }
            connection = null;
        }
    }

    public void endAsyncOperation() {
        asyncOperation = null;
    }

    public void queryInventoryAsync(BillingInventoryCallback callback) {
        queryInventoryAsync(false, null, callback);
    }

    /** Reads the user's verified subscriptions (and, if asked, product details) off the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final BillingInventoryCallback callback) {
        // The volatile field is read once, so the check and the background thread use the same
        // instance even if dispose clears the field meanwhile.
        final IInAppBillingService s = service;
        BillingResult refused = checkReady(s, "inventory query");
        if (refused != null) {
            callback.onInventoryQueried(refused, null);
            return;
        }
        // Service calls are blocking IPC, so the reading runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingInventory inventory = new BillingInventory();
                BillingResult result;
                try {
                    result = queryInventory(s, inventory, querySkuDetails, moreSkus);
                } catch (Exception e) {
                    result = new BillingResult(RESULT_ERROR, "Inventory query failed: " + e);
                }
                final BillingResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The slot is freed even after dispose; only the callback is skipped then.
                        asyncOperation = null;
                        if (!disposed) {
                            // A failed read hands over no inventory, even when some purchases or
                            // details were already collected.
                            callback.onInventoryQueried(finalResult, finalResult.isSuccess() ? inventory : null);
                        }
                    }
                });
            }
        }).start();
    }

    private BillingResult queryInventory(IInAppBillingService s, BillingInventory inventory,
                                         boolean querySkuDetails, List<String> moreSkus) throws Exception {
        String pkg = context.getPackageName();
        // A null token asks for the first page; each reply's continuation token asks for the next,
        // and the loop ends when a reply has none.
        String token = null;
        do {
            Bundle owned = s.getPurchases(API_VERSION, pkg, SUBS, token);
            int response = responseCode(owned);
            if (response != RESULT_OK) return new BillingResult(response, "Could not read purchases");
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null) return new BillingResult(RESULT_ERROR, "Purchase lists missing");
            // Data and signatures pair by index, up to the length of the shorter list; an entry
            // that fails verification is dropped without failing the query.
            for (int i = 0; i < data.size() && i < signatures.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    BillingPurchase purchase = new BillingPurchase(data.get(i));
                    // Keyed by product id, so a later purchase of the same product replaces the
                    // earlier one.
                    inventory.purchases.put(purchase.getProductId(), purchase);
                }
            }
            token = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));

        if (querySkuDetails) {
            ArrayList<String> skus = new ArrayList<String>(inventory.purchases.keySet());
            if (moreSkus != null) {
                // Owned products come first, then the extra SKUs not already listed.
                for (String sku : moreSkus) if (!skus.contains(sku)) skus.add(sku);
            }
            // Sent in batches of 20: 45 SKUs go as 0 to 19, 20 to 39 and 40 to 44, and with no
            // SKUs no request is made.
            for (int from = 0; from < skus.size(); from += 20) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST",
                        new ArrayList<String>(skus.subList(from, Math.min(from + 20, skus.size()))));
                Bundle reply = s.getSkuDetails(API_VERSION, pkg, SUBS, query);
                int response = responseCode(reply);
                List<String> list = reply == null ? null : reply.getStringArrayList("DETAILS_LIST");
                if (response != RESULT_OK || list == null) {
                    // An OK code with a missing list is reported as RESULT_ERROR, so the failure
                    // is not mistaken for success.
                    return new BillingResult(response != RESULT_OK ? response : RESULT_ERROR, "Could not read product details");
                }
                for (String json : list) {
                    BillingProductDetails details = new BillingProductDetails(json);
                    inventory.details.put(details.productId, details);
                }
            }
        }
        return new BillingResult(RESULT_OK, "Inventory read");
    }

    /** Asks Play for a buy intent and starts it; the result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   BillingPurchaseListener listener, String payload) {
        IInAppBillingService s = service;
        BillingResult refused = checkReady(s, "purchase");
        if (refused != null) {
            listener.onPurchaseFinished(refused, null);
            return;
        }
        try {
            Bundle reply = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, SUBS, payload);
            int response = responseCode(reply);
            PendingIntent buyIntent = reply == null ? null : (PendingIntent) reply.getParcelable("BUY_INTENT");
            if (response != RESULT_OK || buyIntent == null) {
                // Freed on each failure here, since no activity result will arrive to free it.
                asyncOperation = null;
                listener.onPurchaseFinished(new BillingResult(response != RESULT_OK ? response : RESULT_ERROR,
                        "Unable to buy item"), null);
                return;
            }
            // Stored so handleActivityResult can tell this purchase's result from others.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            asyncOperation = null;
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Purchase failed: " + e), null);
        }
    }

    /** Finishes a purchase flow; returns false if the result was not for our request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Not ours when the code differs or no purchase is pending; false lets the activity pass
        // the result on.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        BillingPurchaseListener listener = purchaseListener;
        // Cleared before any callback, so a repeated result with the same code is no longer
        // claimed.
        purchaseListener = null;
        asyncOperation = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "No purchase data"), null);
            return true;
        }
        int response = responseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != RESULT_OK) {
            // A canceled activity with no error code becomes RESULT_USER_CANCELED, while an error
            // code from Play, such as 7, is kept.
            int code = response != RESULT_OK ? response : RESULT_USER_CANCELED;
            listener.onPurchaseFinished(new BillingResult(code, "Purchase not completed"), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (!verify(purchaseData, signature)) {
            listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "signature verification failed"), null);
            return true;
        }
        try {
            // Parsing the purchase JSON can throw; that is reported as an error with no purchase.
            listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Purchase successful"),
                    new BillingPurchase(purchaseData));
        } catch (Exception e) {
            listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Bad purchase data: " + e), null);
        }
        return true;
    }

    /**
     * Throws when disposed or not connected. When another operation holds the slot, it returns an
     * error naming it, as in "Cannot start purchase: inventory query in progress". Otherwise it
     * takes the slot and returns null.
     */
    private BillingResult checkReady(IInAppBillingService s, String operation) {
        // Used before setup or after dispose: the callers catch this (startPurchase tells of no connection).
        if (disposed || s == null) throw new IllegalStateException("Billing not set up: can't start " + operation);
        if (asyncOperation != null) {
            return new BillingResult(RESULT_ERROR, "Cannot start " + operation + ": " + asyncOperation + " in progress");
        }
        asyncOperation = operation;
        return null;
    }

    /** RESPONSE_CODE of a reply; Play leaves it out when it is OK and may send it as an int or long. */
    private static int responseCode(Bundle bundle) {
        // No reply counts as an error and any non-number code as an error; a number of any width
        // is narrowed to int.
        if (bundle == null) return RESULT_ERROR;
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) return RESULT_OK;
        if (code instanceof Number) return ((Number) code).intValue();
        return RESULT_ERROR;
    }

    /** SHA1withRSA check of the purchase data against the app's X.509 public key; false on any doubt. */
    private boolean verify(String purchaseData, String signature) {
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            // The key is decoded on every call; a malformed key or signature lands in the catch
            // and gives false.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // Checked over the UTF-8 bytes of the exact purchase string that was signed.
            check.update(purchaseData.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
