/*
 * Declares the payment contract that HmsPayManager.getInstance returns, together with the value
 * and callback types that cross it. ResultCallback separates a typed result from an error code
 * plus exception. Owned-purchase queries answer through OwnedPurchasesListener, whose callbacks
 * carry a request type.
 */
package com.talrobex.superboost.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

public interface PayApi {
    boolean isHmsAvailable();

    void checkIapSupport(final Activity activity, final boolean enforce, boolean autoStart, ResultCallback<Status> resultCallback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    boolean queryProducts(final Activity context, final List<String> productIdList, int priceType, final ResultCallback<List<ProductInfo>> resultCallback);

    void purchase(final Activity activity, final String productId, int priceType);

    void purchaseProduct(final Activity activity, final String productId, int priceType, ResultCallback<PurchaseResult<PurchaseResultInfo>> resultCallback);


    void queryOwnedPurchases(Context application, final PayApi.PurchaseRequest request, boolean checkForRemoveAds, final OwnedPurchasesListener listener);


    class PayErrorCodes {
        public static final int ERROR_CODE_NEG_1001 = -1001;
        public static final int ERROR_CODE_NEG_1002 = -1002;
        public static final int ERROR_CODE_NEG_1003 = -1003;
    }

    /**
     * 购买结果
     *
     * @param <T>
     */
    class PurchaseResult<T> {
        /**
         * VipPayManager.purchase compares this store result code against ORDER_PRODUCT_OWNED.
         */
        public int resultCode;
        public int subCode;
        public T data;

        /**
         * The constructor takes resultCode, data, subCode, which is not the field order above.
         * Swapping the two int arguments still compiles without complaint.
         */
        public PurchaseResult(int resultCode, T data, int subCode) {
            this.resultCode = resultCode;
            this.data = data;
            this.subCode = subCode;
        }
    }


    /**
     * onError gets both a numeric code and the exception. VipPayManager.purchase derives its own
     * code from the exception through HwPayErrorHandler and forwards rtnCode untouched.
     */
    interface ResultCallback<T> {
        void onResult(T t);

        void onError(int rtnCode, Exception exp);
    }

    /**
     * requestType holds one of the HmsPayManager TYPE constants, and every request built in
     * VipPayManager leaves productId null.
     */
    class PurchaseRequest {
        int requestType;
        String productId;

        public PurchaseRequest(int requestType, String productId) {
            this.requestType = requestType;
            this.productId = productId;
        }
    }


    interface OwnedPurchasesListener {
        void onSuccess(int requestType, OwnedPurchasesResult result);

        void onFailure(int requestType);
    }
}
