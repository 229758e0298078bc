// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.iap;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The billing service behind {@link Iap}. It answers UNPAID: the environment check succeeds and
 * the catalogue below gives product prices, so the purchase screens run, but every purchase and
 * every subscription screen fails (no payment can be taken), a cashier result parses as
 * cancelled, and the owned-purchases list is empty. Answers arrive on the main thread after the
 * call returns, as the SDK's do. Only a test's own call to the hooks below changes an answer; no
 * app code calls them.
 */
public final class IapStandIn {

    /** Product id to display price: the sixteen subscriptions the app knows. */
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();

    static {
        String[] periods = {"one_month", "3_month", "6_month", "1_year"};
        String[] allPrices = {"$4.99", "$12.99", "$22.99", "$39.99"};
        String[] singlePrices = {"$1.99", "$4.99", "$8.99", "$14.99"};
        for (int i = 0; i < periods.length; i++) {
            CATALOGUE.put("all_subscribe_" + periods[i], allPrices[i]);
            CATALOGUE.put("remove_ads_subscribe_" + periods[i], singlePrices[i]);
            CATALOGUE.put("multiple_subscribe_" + periods[i], singlePrices[i]);
            CATALOGUE.put("lock_subscribe_" + periods[i], singlePrices[i]);
        }
    }

    static final IapClient CLIENT = new StandInClient();

    private static volatile int envReadyCode = OrderStatusCode.ORDER_STATE_SUCCESS;
    private static volatile List<String> ownedData = Collections.emptyList();
    private static volatile List<String> ownedSignatures = Collections.emptyList();

    private IapStandIn() {
    }

    /** Test hook: the code the environment check answers (0 = ready). */
    public static void setEnvReadyCode(int code) {
        envReadyCode = code;
    }

    /** Test hook: owned purchase records and their signatures, as the app receives them. */
    public static void setOwnedPurchases(List<String> data, List<String> signatures) {
        ownedData = new ArrayList<>(data);
        ownedSignatures = new ArrayList<>(signatures);
    }

    /** Test hook: back to the unpaid defaults. */
    public static void reset() {
        envReadyCode = OrderStatusCode.ORDER_STATE_SUCCESS;
        ownedData = Collections.emptyList();
        ownedSignatures = Collections.emptyList();
    }

    private static final class StandInClient implements IapClient {

        @Override
        public Task<IsEnvReadyResult> isEnvReady() {
            int code = envReadyCode;
            if (code != OrderStatusCode.ORDER_STATE_SUCCESS) {
                return AnsweredTask.failure(new IapApiException(new Status(code)));
            }
            return AnsweredTask.success(new IsEnvReadyResult(new Status(code)));
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            return AnsweredTask.success(new OwnedPurchasesResult(ownedData, ownedSignatures));
        }

        @Override
        public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
            List<ProductInfo> products = new ArrayList<>();
            if (req.getProductIds() != null) {
                for (String productId : req.getProductIds()) {
                    String price = productId == null ? null : CATALOGUE.get(productId);
                    if (price != null) {
                        products.add(new ProductInfo(productId, price));
                    }
                }
            }
            return AnsweredTask.success(new ProductInfoResult(products));
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            return AnsweredTask.failure(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED)));
        }

        @Override
        public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
            return AnsweredTask.failure(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED)));
        }

        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent intent) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null, null);
        }
    }

    /** A task whose answer is known; each listener is posted to the main thread. */
    private static final class AnsweredTask<T> extends Task<T> {

        private final T result;
        private final Exception exception;

        private AnsweredTask(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        static <T> AnsweredTask<T> success(T result) {
            return new AnsweredTask<>(result, null);
        }

        static <T> AnsweredTask<T> failure(Exception exception) {
            return new AnsweredTask<>(null, exception);
        }

        @Override
        public Task<T> addOnSuccessListener(final OnSuccessListener<T> listener) {
            if (exception == null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
            }
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(final OnFailureListener listener) {
            if (exception != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
            }
            return this;
        }
    }
}
