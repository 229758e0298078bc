/*
 * Connects the PayApi interface to HMS in-app purchases. Each request method starts an
 * asynchronous IAP task and reports back through a callback. Sign-in, purchase and subscription
 * screens return through onActivityResult, keyed by request code: 1 or 4 for sign-in, 2 for a
 * one-time purchase and 3 for a subscription. statusCallback and purchaseCallback are single
 * pending slots shared between the starting call and the later activity result, so a second call
 * made before the first finishes replaces the earlier callback. Owned and newly bought items are
 * checked against publicKey; verified owned items rebuild SubscriptionCache, and the app lock
 * setting is cleared when neither LOCK nor VIP is active.
 */
package com.talrobex.superboost.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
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
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.applock.AppLockDataManager;
import com.talrobex.superboost.util.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

/**
 * 华为支付实现类
 */
public class HuaweiPurchase implements PayApi {

    /**
     * Passed to SignatureVerifier.verify for every owned-purchase, purchase and subscription
     * payload, so it decides which signed store data is accepted.
     */
    private static final String publicKey = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAnWMOQr5STrv661MNLBrLhlSVUJnOkhh5wfOSyLhugrr+TfpfbvfXve9cKY+4GrrtMeVp1+e2MXECder1He706xa8UZBXvgpjCPs9v3U3ii0dv7+m02k50EX7jcScyharjp1sj6FFJ1Acukx5FwSg/opFIlYgt6BSYeCSl0ISSBqQKIKNTo/EIW6BgWNrGdz6Yyns7YS/SJqyPP7DZmbZCC8QW6v9xDdbo7Gz6KGE662opi7gpt1oSBMh4tsx89DMHFz1AFsgHO8U4Iljh4Kv088YtghgxrbKaWN3+g2S0dbzgoDzvIaFpGQYLi58IbXx9q4x2ng1Qy0aUETMKuxKCjOegrMJBzFOazRwHlmmb/8+J2dSlcbkCyqmEQJRMd3FQiKllo0pMtu2txHVwuehJEqam6X94pxaIerXt4gadIdhBFvoxHlVyaeZf+hqJoB3DqZWA5rmot/DRSuv/CVQBoJ6ho+ALh/rliDcvdDloTpwBJKNs1GqGNxqjAxa3gWhAgMBAAE=";
    /**
     * Pending callback from checkIapSupport. It is completed by the isEnvReady listeners or, after
     * a sign-in screen, by onActivityResult.
     */
    private PayApi.ResultCallback<Status> statusCallback;
    /**
     * Pending callback from purchaseProduct. It is completed in onActivityResult for request codes
     * 2 and 3, or directly when the purchase intent fails or has no resolution.
     */
    private PayApi.ResultCallback<PayApi.PurchaseResult<PurchaseResultInfo>> purchaseCallback;
    /**
     * Becomes true only when a sign-in result with return code 0 reaches onActivityResult; any
     * other sign-in result sets it back to false.
     */
    private boolean loggedIn = false;

    @Override
    public boolean isHmsAvailable() {
        // Reports the last sign-in outcome recorded in loggedIn, not a fresh environment check.
        return loggedIn;
    }

    /**
     * Request codes must match those used when screens are launched: 1 by checkIapSupport through
     * HmsPayManager.startResolution, and 2 or 3 by purchaseProduct.
     */
    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // 1、4：登录界面返回；2：购买界面返回；3：订阅界面返回
        if (requestCode == 1 || requestCode == 4) {
            // Stays 60000 when data is present but resultCode is not RESULT_OK, so a cancelled
            // sign-in reports onError(60000).
            int returnCode = 60000;
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    returnCode = IapClientHelper.parseRespCodeFromIntent(data);
                    IapClientHelper.parseAccountFlagFromIntent(data);
                    // Only a parsed code of 0 counts as signed in. For example, a parsed 60050
                    // falls through to loggedIn = false and onError(60050).
                    if (returnCode == 0) {
                        LogUtils.debug("hwpay", "登录成功");
                        EventBus.getInstance().post("event_purchase_vip", new Object());
                        loggedIn = true;
                        if(statusCallback != null) {
                            statusCallback.onResult(null);
                        }
                        // Returning here skips the reset below, so statusCallback remains assigned
                        // after a successful sign-in.
                        return;
                    }
                }
            } else {
                // A missing intent is reported as -1, which keeps it distinct from the 60000 used
                // for a non-OK result.
                returnCode = -1;
            }
            loggedIn = false;
            if (statusCallback != null) {
                statusCallback.onError(returnCode, null);
            }
            statusCallback = null;
        } else if (requestCode == 2) {
            PayApi.PurchaseResult<PurchaseResultInfo> result;
            if (resultCode == Activity.RESULT_OK) {
                // parsePurchaseResult reads the purchase data from the intent and lowers a
                // signature failure to -1002.
                result = parsePurchaseResult(activity, data);
            } else {
                result = new PayApi.PurchaseResult<>(60000, null, 1);
            }
            LogUtils.debug("hwpay", "从支付界面返回，商品购买结果为 :" + result.resultCode);
            if(purchaseCallback != null) {
                purchaseCallback.onResult(result);
            }
            // The slot is cleared so that a later result with the same code cannot reach a caller
            // that has already been answered.
            purchaseCallback = null;
        } else if (requestCode == 3) {
            PayApi.PurchaseResult<PurchaseResultInfo> result;
            if (resultCode == Activity.RESULT_OK) {
                // parseSubscribeResult also verifies the signature, then re-parses the payload to
                // read isSubValid.
                result = parseSubscribeResult(activity, data);
            } else {
                result = new PayApi.PurchaseResult<>(60000, null, 2);
            }
            LogUtils.debug("hwpay", "从支付界面返回，订阅购买结果为 :" + result.resultCode);
            if(purchaseCallback != null) {
                purchaseCallback.onResult(result);
            }
            purchaseCallback = null;
        }
    }

    /**
     * Runs isEnvReady and reports success with the result's Status. On failure it maps the
     * exception to a code, and when allowed it starts the sign-in screen and leaves the callback
     * pending for onActivityResult.
     */
    @Override
    public void checkIapSupport(final Activity activity, final boolean allowResolution, boolean activityContext, final PayApi.ResultCallback<Status> callback) {
        statusCallback = callback;
        Task<IsEnvReadyResult> task;
        // Casting to Context selects the Context overload of getIapClient instead of the Activity
        // overload.
        if(activityContext) {
            task = Iap.getIapClient(activity).isEnvReady();
        } else {
            task = Iap.getIapClient((Context) activity).isEnvReady();
        }
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                LogUtils.debug("hwpay", "环境验证成功");
                if(statusCallback != null) {
                    statusCallback.onResult(result != null ? result.getStatus() : null);
                }
                statusCallback = null;
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // When the activity is gone, nothing is reported and statusCallback is left as it
                // is.
                if(activity.isDestroyed()) {
                    return;
                }
                // -1001 is reported for any failure that is not an IapApiException.
                int errorType = -1001;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    errorType = status.getStatusCode();
                    if (errorType == 60050) {
                        LogUtils.debug("hwpay", "用户未登录，准备跳转到登录界面");
                        // Cached entitlements are dropped and listeners notified before sign-in,
                        // because ownership cannot be known while signed out.
                        SubscriptionCache.getInstance().clearCache();
                        EventBus.getInstance().post("event_purchase_vip", new Object());
                        if (status.hasResolution()) {
                            if(allowResolution) {
                                // Sign-in uses request code 1, so onActivityResult completes
                                // statusCallback later. Returning skips the onError below.
                                HmsPayManager.startResolution(activity, status, 1);
                                return;
                            }
                        }
                    } else if (errorType == 60054) {
                        LogUtils.debug("hwpay", "当前地区不支持华为内购");
                    } else {
                        status.getStatusCode();
                    }
                    LogUtils.debug("hwpay", "判断当前环境是否支持华为内支付请求失败");
                }
                // Reached for 60050 when there is no resolution or allowResolution is false, so
                // the caller receives onError(60050, e).
                if(statusCallback == null) {
                    return;
                }
                statusCallback.onError(errorType, e);
                statusCallback = null;
            }
        });

    }

    /**
     * 查询已购或者已订阅的商品
     * <p>
     * Query the purchased or subscribed commodity
     */
    @Override
    public void queryOwnedPurchases(final Context context, final PayApi.PurchaseRequest request, boolean isTriggeredByPayApi, final PayApi.OwnedPurchasesListener listener) {
        // priceType is copied from request.requestType. The same value is passed to
        // processOwnedPurchases and back to the listener.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // 所要查询的商品类型
        ownedPurchasesReq.setPriceType(request.requestType);

        // continuationToken是分页查询的令牌。这里填上一次查询记录,推荐使用。
        if (request.requestType == 1 && !TextUtils.isEmpty(request.productId)) {
            // For type 1, request.productId carries the pagination token from an earlier query
            // rather than a product id.
            ownedPurchasesReq.setContinuationToken(request.productId);
        }
        LogUtils.debug("hwpay", "开始查询商品订阅或购买情况： " + request.requestType);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(context).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // 若查询成功，获取返回结果
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    LogUtils.debug("hwpay", "查询已购买或订阅商品成功, 商品类型： " + request.requestType + "，商品数量：" + result.getInAppPurchaseDataList().size());
                    // Items are verified and cached only when the list is non-null. The listener
                    // is still told of success even when result is null.
                    processOwnedPurchases(result, VipProductIds.getProductCache().values(), request.requestType);
                }
                if (listener != null) {
                    listener.onSuccess(request.requestType, result);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The status code is only logged; the listener receives just the request type.
                if (e instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) e;
                    iapApiException.getStatus();
                    int returnCode = iapApiException.getStatusCode();
                    LogUtils.debug("hwpay", "查询购买商品状态异常, 异常错误码为 " + returnCode);
                }
                if (listener != null) {
                    listener.onFailure(request.requestType);
                }
            }
        });
    }

    /**
     * Returns false synchronously, without calling the callback, when productIds is null or empty;
     * otherwise it returns true once the task is issued.
     */
    @Override
    public boolean queryProducts(final Activity activity, List<String> productIds, final int priceType, final PayApi.ResultCallback<List<ProductInfo>> callback) {
        if (productIds == null || productIds.isEmpty()) {
            return false;
        }
        LogUtils.debug("hwpay", "开始查询商品列表情况,产品类型： " + priceType);
        // The ids are copied into a new list, so later changes to the caller's collection do not
        // alter the request.
        List<String> productIdList = new ArrayList<>(productIds);
        final ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIdList);

        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult productInfoResult) {
                if (productInfoResult != null && productInfoResult.getProductInfoList() != null) {
                    LogUtils.debug("hwpay", "查询产品商品列表成功, 产品类型："
                            + priceType
                            + ";配置数量: "
                            + productInfoResult.getProductInfoList().size());
                }
                // Success is logged before this check, but a destroyed activity suppresses the
                // callback.
                if(activity.isDestroyed()) {
                    return;
                }
                if(callback != null) {
                    callback.onResult(productInfoResult != null ? productInfoResult.getProductInfoList() : null);
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(activity.isDestroyed()) {
                    return;
                }
                if (callback != null) {
                    // Store errors pass their own status code; any other exception becomes -1001.
                    // For example, an IapApiException with code 60054 gives onError(60054, iape).
                    if (e instanceof IapApiException) {
                        IapApiException iape = (IapApiException) e;
                        LogUtils.debug("hwpay", "查询商品列表异常，产品类型:" + priceType + ";exception" + iape.getStatusCode());
                        callback.onError(iape.getStatusCode(), iape);
                    } else {
                        LogUtils.debug("hwpay", "查询商品列表异常 产品类型：" + priceType + "-1001");
                        callback.onError(-1001, e);
                    }
                }
            }
        });
        return true;
    }

    /**
     * The request code used for the payment screen comes from priceType and decides which parser
     * onActivityResult runs.
     */
    @Override
    public void purchaseProduct(final Activity activity, String productId, final int priceType, PayApi.ResultCallback<PayApi.PurchaseResult<PurchaseResultInfo>> callback) {
        purchaseCallback = callback;
        PurchaseIntentReq req = buildPurchaseIntentReq (priceType, productId);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // The payment screen is launched only when the status carries a resolution;
                // otherwise the callback gets -1003 immediately.
                if (result != null && result.getStatus().hasResolution()) {
                    try {
                        // priceType 1 maps to request code 2 (purchase parser); any other value,
                        // such as 2, maps to 3 (subscription parser).
                        int reqCode = priceType == 1 ? 2 : 3;
                        result.getStatus().startResolutionForResult(activity, reqCode);
                    } catch (IntentSender.SendIntentException e) {
                    }
                } else {
                    LogUtils.debug("hwpay", "购买商品返回结果为空: " + priceType);
                    purchaseCallback.onResult(new PurchaseResult<PurchaseResultInfo>(-1003, null, priceType));
                    purchaseCallback = null;
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.debug("hwpay", "购买商品返回结果异常: " + priceType);
                // As in the other listeners, a destroyed activity leaves purchaseCallback assigned
                // and unanswered.
                if(activity.isDestroyed()) {
                    return;
                }
                if(purchaseCallback != null) {
                    purchaseCallback.onError(-1001, e);
                }
                purchaseCallback = null;
            }

        });
    }

    /**
     * Opens a store management screen and reports nothing to the caller. itemType 0 uses type 3
     * with the given subscription id, itemType 1 uses type 2, and any other value leaves the type
     * unset.
     */
    @Override
    public void purchase(final Activity activity, String productId, int itemType) {
        StartIapActivityReq startIapActivityReq = new StartIapActivityReq();
        if(itemType == 0) {
            startIapActivityReq.setType(3);
            startIapActivityReq.setSubscribeProductId(productId);
        } else if(itemType == 1) {
            startIapActivityReq.setType(2);
        }
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(startIapActivityReq);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                if(result != null) {
                    result.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures go to HwPayErrorHandler, with true as its third argument.
                HwPayErrorHandler.handleError(activity, e, true);
            }
        });
    }

    /**
     * The product id is also set as developer payload, so it comes back inside the purchase data.
     */
    private static PurchaseIntentReq buildPurchaseIntentReq(int priceType, String productId) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload(productId);
        return req;
    }

    /**
     * Rebuilds SubscriptionCache from one owned-purchases response. productIds is checked only for
     * emptiness; each item is cached only if its signature verifies.
     */
    public static void processOwnedPurchases(OwnedPurchasesResult ownedPurchasesResult, Collection<String> productIds, int productType) {
        if (ownedPurchasesResult == null || productIds.isEmpty()) {
            Log.e("hwpay", "OwnedPurchasesResult is null");
            return;
        }
        List<String> inAppPurchaseDataList = ownedPurchasesResult.getInAppPurchaseDataList();
        // Clearing first means the cache holds only the items verified in this response. An item
        // that fails verification removes that entitlement.
        SubscriptionCache.getInstance().clearCache();
        EventBus.getInstance().post("event_purchase_vip", new Object());
        for (String each : inAppPurchaseDataList) {
            try {
                InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(each);
                // Signatures are matched to purchase data by list position, so the two lists are
                // read as parallel.
                int index = inAppPurchaseDataList.indexOf(each);
                String inAppSignature = ownedPurchasesResult.getInAppSignature().get(index);
                boolean success = SignatureVerifier.verify(each, inAppSignature, publicKey);
                if (!success) {
                    Log.e("hwpay", "check the data signature fail");
                    continue;
                }
                SubscriptionCache.getInstance().cacheProduct(inAppPurchaseData);
                // productType only changes what is logged; caching is the same for both types.
                if(productType == 1) {
                    boolean isPurchased = inAppPurchaseData.getPurchaseState() == 0;
                    Log.d("hwpay", "是否已经购买： " + isPurchased + ", 订阅商品为 " + inAppPurchaseData.getProductId());
                } else if(productType == 2){
                    Log.d("hwpay", "订阅是否合法： " + inAppPurchaseData.isSubValid() + ", 订阅商品为 " + inAppPurchaseData.getProductId());
                }
            } catch (JSONException e) {
                // A malformed item is skipped, and the remaining items are still processed.
                Log.e("hwpay", "parse InAppPurchaseData JSONException", e);
            }
        }
        // 既没有 LOCK 也没有 VIP 权益时，重置应用锁
        if (!SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.LOCK)
                && !SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.VIP)
                && AppLockDataManager.getInstance().hasPassword()) {
            // Because the cache was rebuilt above, a response with no verified LOCK or VIP item
            // also clears the lock setting.
            AppLockDataManager.getInstance().clearSetting();
        }
    }

    /**
     * 解析商品购买结果
     * Analytical commodity purchase results
     */
    private static PurchaseResult<PurchaseResultInfo> parsePurchaseResult(Activity activity, Intent intent) {
        // Result codes: -1 when the intent is null or cannot be parsed, -1002 when a successful
        // payload fails verification, and otherwise the store's own return code.
        if(intent != null) {
            // 从intent中获取购买结果数据
            PurchaseResultInfo purchaseInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(intent);
            if(purchaseInfo == null) {
                return new PurchaseResult<PurchaseResultInfo>(-1, null, 1);
            }
            int returnCode = purchaseInfo.getReturnCode();
            LogUtils.debug("hwpay", "购买商品返回：onActivityResult, code: " + purchaseInfo.getReturnCode());
            if (purchaseInfo.getReturnCode() == 0) {
                // 校验购买数据签名
                boolean success = SignatureVerifier.verify(purchaseInfo.getInAppPurchaseData(), purchaseInfo.getInAppDataSignature(), publicKey);
                LogUtils.debug("hwpay", "购买完成后验证签名结果：" + success);
                if(!success) {
                    // The parsed info is still attached, so the caller can inspect data whose
                    // signature failed.
                    returnCode = -1002;
                 }
            }
            return new PurchaseResult<PurchaseResultInfo>(returnCode, purchaseInfo, 1);
        }
        return new PurchaseResult<PurchaseResultInfo>(-1, null, 1);
    }

    /**
     * 解析订阅结果
     * <p>
     * Analytical subscription results
     */
    private static PurchaseResult<PurchaseResultInfo> parseSubscribeResult(Activity activity, Intent intent) {
        // Follows the same code scheme as parsePurchaseResult, tagged 2, and additionally reads
        // isSubValid from a verified payload.
        if (intent != null) {
            // 从intent中获取订阅结果数据
            PurchaseResultInfo result = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(intent);
            if(result == null) {
                return new PurchaseResult<PurchaseResultInfo>(-1, null, 2);
            }
            int returnCode = result.getReturnCode();
            LogUtils.debug("hwpay", "订阅商品返回：onActivityResult, code: " + result.getReturnCode());
            if (returnCode == 0) {
                // 校验订阅数据签名
                boolean success = SignatureVerifier.verify(result.getInAppPurchaseData(), result.getInAppDataSignature(), publicKey);
                if (!success) {
                    LogUtils.debug("hwpay", "验证订阅结果签名错误");
                    returnCode = -1002;
                } else {
                    try {
                        // The verified JSON is parsed into InAppPurchaseData to read the
                        // subscription validity flag.
                        InAppPurchaseData data = new InAppPurchaseData(result.getInAppPurchaseData());
                        boolean isSubValid = data.isSubValid();
                        Log.d("hwpay", "订阅是否合法： " + isSubValid);
                        return new PurchaseResult<PurchaseResultInfo>(isSubValid ? 0 : returnCode, result, 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A payload that verified but could not be parsed is reported as -1, with
                        // the result info still attached.
                        returnCode = -1;
                    }
                }
            }
            return new PurchaseResult<PurchaseResultInfo>(returnCode, result, 2);
        }
        return new PurchaseResult<PurchaseResultInfo>(-1, null, 2);
    }

}
