/*
 * Front end for VIP payments over the PayApi from HmsPayManager. getPayType sorts product ids into
 * one-time or subscription by comparing them with the product cached under "-1" in VipProductIds,
 * and purchase and queryProductDetails use that type as the store price type. Owned-purchase
 * queries started by queryOwnedPurchases or checkSupportAndQuery fan out to every listener
 * registered with addListener, while queryOwnedPurchasesWithListener answers a single caller.
 * Entitlement checks and getVipLevel read SubscriptionCache. isVipSupported gates VIP on a Huawei
 * device plus the server's isOpen switch in the cached product entity.
 */
package com.talrobex.superboost.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.DeviceSimulator;
import com.talrobex.superboost.network.data.VipProductResponse;
import com.talrobex.superboost.ui.activity.FiveStarActivity;

import java.util.ArrayList;
import java.util.List;

public class VipPayManager {

    private volatile static VipPayManager instance;

    /**
     * Kept in insertion order with duplicates allowed, so a listener added twice hears each result
     * twice. removeListener drops one occurrence per call.
     */
    private List<PayApi.OwnedPurchasesListener> listeners = new ArrayList<>();


    private VipPayManager() {

    }

    public static VipPayManager getInstance() {
        if (instance == null) {
            // Locks on HmsPayManager.class, the same monitor HmsPayManager.getInstance uses, so
            // the two lazy initialisations never run at once.
            synchronized (HmsPayManager.class) {
                if (instance == null) {
                    instance = new VipPayManager();
                }
            }
        }
        return instance;
    }

    private void queryOwnedPurchasesInternal(Activity application) {

        // One adapter per query forwards each callback to every listener registered at dispatch
        // time, so callers learn results through addListener rather than through a parameter.
        PayApi.OwnedPurchasesListener listener = new PayApi.OwnedPurchasesListener() {
            @Override
            public void onSuccess(int requestType, OwnedPurchasesResult result) {
                for (PayApi.OwnedPurchasesListener l : listeners) {
                    l.onSuccess(requestType, result);

                }
            }

            @Override
            public void onFailure(int requestType) {
                for (PayApi.OwnedPurchasesListener l : listeners) {
                    l.onFailure(requestType);
                }
            }
        };

        // TYPE_2 is the type getPayType gives every id not cached under "-1", and
        // queryOwnedPurchasesWithListener builds the same request.
        PayApi.PurchaseRequest request = new PayApi.PurchaseRequest(HmsPayManager.TYPE_2, null);
        HmsPayManager.getInstance().queryOwnedPurchases(application, request, true, listener);


    }

    /**
     * Runs only when isVipSupported passes. A successful support check starts the broadcast
     * owned-purchase query, and an error only logs. The unsupported-area code and other non-zero
     * codes get different messages, and a code of 0 gets only the first log line.
     */
    public static void checkSupportAndQuery(Activity application) {
        if (VipPayManager.isVipSupported()) {
            PayApi.ResultCallback<Status> resultCallback = new PayApi.ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    VipPayManager.getInstance().queryOwnedPurchases(application);
                }

                @Override
                public void onError(int rtnCode, Exception exp) {
                    LogUtils.debug(HmsPayManager.TAG, "query iap support code: " + rtnCode);

                    if (rtnCode == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                        LogUtils.debug(HmsPayManager.TAG, "this is area is not support iap");
                    } else if (rtnCode != 0) {
                        LogUtils.debug(HmsPayManager.TAG, "user not install or update hms core");
                    }
                }
            };

            VipPayManager.getInstance().checkIapSupport(application, false, false, resultCallback);
        }
    }


    /**
     * @param productId 商品id
     * @return
     */
    public static int getPayType(String productId) {
        // Compares by text against the value stored under key "-1": a match is TYPE_1, anything
        // else TYPE_2. TextUtils.equals treats two nulls as equal, so a null productId counts as
        // TYPE_1 whenever that lookup also yields null.
        String productCache = VipProductIds.getProductCache().get("-1");
        if (TextUtils.equals(productId, productCache)) {
            return HmsPayManager.TYPE_1;
        }
        return HmsPayManager.TYPE_2;
    }

    public void queryOwnedPurchases(Activity application) {
        queryOwnedPurchasesInternal(application);
    }

    /*
        仅华为手机且服务端VIP总开关（isOpen）打开时支持VIP
    */
    public static boolean isVipSupported() {
        // Both gates must pass. A non-Huawei device returns false before the cached entity is even
        // parsed, and a missing entity or isOpen false returns false after that.
        if (!DeviceSimulator.isHuaweiDevice()) {
            LogUtils.debug(HmsPayManager.TAG, "非华为手机不支持vip");
            return false;
        }
        VipProductResponse.ProductEntity product = VipProductCache.getCachedProductEntity();
        if (product == null || !product.isOpen) {
            LogUtils.debug(HmsPayManager.TAG, "getSubscriptionLife 接口为null 或者 isOpen 开关关闭， 不支持VIP");
            return false;
        }
        return true;
    }

    public void queryProductDetails(Activity application, List<String> productIds, PayApi.ResultCallback<List<ProductInfo>> resultCallback) {
        // Only ids classed TYPE_2 are queried, with price type TYPE_2. If productIds is empty or
        // every id is TYPE_1, no query is made and resultCallback is never invoked.
        List<String> oneTimes = new ArrayList<>();
        List<String> subscribes = new ArrayList<>();
        for (String productId : productIds) {
            if (getPayType(productId) == HmsPayManager.TYPE_1) {
                oneTimes.add(productId);
            } else {
                subscribes.add(productId);
            }
        }
        if (!subscribes.isEmpty()) {
            HmsPayManager.getInstance().queryProducts(application, subscribes, HmsPayManager.TYPE_2, resultCallback);
        }
    }

    public void removeListener(PayApi.OwnedPurchasesListener ownedPurchasesListener) {
        // Null is ignored, and remove drops only the first matching entry.
        if (ownedPurchasesListener != null) {
            listeners.remove(ownedPurchasesListener);
        }
    }

    @Deprecated
    private void queryOwnedPurchasesLegacy(Activity application) {

        PayApi.OwnedPurchasesListener listener;
        listener = new PayApi.OwnedPurchasesListener() {

            @Override
            public void onSuccess(int requestType, OwnedPurchasesResult result) {

                for (PayApi.OwnedPurchasesListener l : listeners) {
                    l.onSuccess(requestType, result);

                }

            }


            @Override
            public void onFailure(int requestType) {

                for (PayApi.OwnedPurchasesListener l : listeners) {
                    l.onFailure(requestType);
                }
            }
        };

        PayApi.PurchaseRequest request = new PayApi.PurchaseRequest(HmsPayManager.TYPE_1, null);
        HmsPayManager.getInstance().queryOwnedPurchases(application, request, false, listener);

    }


    public void addListener(PayApi.OwnedPurchasesListener ownedPurchasesListener) {
        // Null is ignored, so the dispatch loops never see a null element.
        if (ownedPurchasesListener != null) {
            listeners.add(ownedPurchasesListener);
        }
    }

    /*
     * 购买
     *
     * @param resultCallback resultCallback
     */
    public void purchase(final Activity application, final String productId, PayApi.ResultCallback<PayApi.PurchaseResult<PurchaseResultInfo>> resultCallback) {
        // The price type is fixed here, before the call, and the error path below reuses it
        // instead of recomputing.
        final int type = getPayType(productId);
        final PayApi.ResultCallback<PayApi.PurchaseResult<PurchaseResultInfo>> callback = resultCallback;


        HmsPayManager.getInstance().purchaseProduct(application, productId, type, new PayApi.ResultCallback<PayApi.PurchaseResult<PurchaseResultInfo>>() {
            @Override
            public void onResult(PayApi.PurchaseResult<PurchaseResultInfo> purchaseResultInfo) {
                // An already-owned result starts the broadcast owned-purchase query before the
                // caller's callback runs, so registered listeners get a refresh as well as the
                // caller.
                if (purchaseResultInfo.resultCode == OrderStatusCode.ORDER_PRODUCT_OWNED) {
                    queryOwnedPurchases(application);
                }

                if (callback != null) {
                    callback.onResult(purchaseResultInfo);
                }


            }

            @Override
            public void onError(int rtnCode, Exception exp) {

                // The handler's mapped code decides the follow-up, while the caller still receives
                // the original rtnCode and exception afterwards.
                int errorCode = HwPayErrorHandler.handleError(application, exp, true);
                // 如果是订阅商品提示已拥有该商品，则直接补单
                if (errorCode == OrderStatusCode.ORDER_PRODUCT_OWNED && type == HmsPayManager.TYPE_2) {
                    // The follow-up goes through purchase with price type 0 rather than
                    // purchaseProduct, so no callback is attached to it.
                    HmsPayManager.getInstance().purchase(application, productId, 0);
                }
                if (callback != null) {
                    callback.onError(rtnCode, exp);
                }
            }
        });
    }

    /**
     * 是否支持指定权限
     *
     * @return
     */
    public boolean isPrivilegeGranted(SubscriptionCache.ProductType productType) {
        // Reads SubscriptionCache only and does not query the store.
        return SubscriptionCache.getInstance().isActive(productType);
    }

    /** Same answer as isPrivilegeGranted, under the name MainPageController uses. */
    public boolean isPurchased(SubscriptionCache.ProductType productType) {
        return isPrivilegeGranted(productType);
    }

    /**
     * Opens the five-star rating screen when its own rules allow it (entry count, interval, not
     * yet submitted).
     */
    public static void showRateDialog(Activity activity) {
        if (FiveStarActivity.shouldShowRating()) {
            FiveStarActivity.launch();
        }
    }

    /**
     * 获取VIP会员等级
     */
    public int getVipLevel() {
        // VIP alone decides level 1. Otherwise the three single privileges combine: REMOVE_ADS
        // only gives 2, MULTIPLE only 3, LOCK only 4, REMOVE_ADS with MULTIPLE 5, LOCK with
        // REMOVE_ADS 6, LOCK with MULTIPLE 7, all three 8, and none 0. For example, LOCK and
        // MULTIPLE active without REMOVE_ADS take the inner else-if branch and return 7.
        boolean viped = false;
        viped = SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.VIP);
        if (viped) {
            return 1;
        }

        // 单项权限（密码锁、去广告、多开）的组合各对应一个等级
        if (SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.LOCK)) {

            if (SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.REMOVE_ADS)) {
                if (SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.MULTIPLE)) {
                    return 8;
                } else {
                    return 6;
                }
            } else if (SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.MULTIPLE)) {
                return 7;
            } else {
                return 4;
            }

        } else if (SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.REMOVE_ADS)) {
            if (SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.MULTIPLE)) {
                return 5;
            } else {
                return 2;
            }
        } else if (SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.MULTIPLE)) {
            return 3;
        }
        return 0;

    }

    public boolean hasAnyPrivilege(SubscriptionCache.ProductType... productTypes) {
        // Returns at the first active type. With no arguments the loop never runs and the result
        // is false.
        for (SubscriptionCache.ProductType productType : productTypes) {
            boolean active = SubscriptionCache.getInstance().isActive(productType);
            if (active) {
                return true;
            }
        }
        return false;
    }


    public void queryOwnedPurchasesWithListener(Activity application, final PayApi.OwnedPurchasesListener listener) {


        // The proxy calls listener without a null check, so listener must be non-null. Unlike
        // queryOwnedPurchases, the result reaches only this listener and not the registered list.
        final PayApi.OwnedPurchasesListener proxy = new PayApi.OwnedPurchasesListener() {
            @Override
            public void onSuccess(int requestType, OwnedPurchasesResult result) {
                listener.onSuccess(requestType, result);
            }

            @Override
            public void onFailure(int requestType) {
                listener.onFailure(requestType);
            }
        };


        PayApi.PurchaseRequest request = new PayApi.PurchaseRequest(HmsPayManager.TYPE_2, null);
        HmsPayManager.getInstance().queryOwnedPurchases(application, request, true, proxy);
    }

    public void checkIapSupport(final Activity application, final boolean enforce, boolean autoStart, PayApi.ResultCallback<Status> resultCallback) {
        // Passes straight through, and checkSupportAndQuery calls it with enforce and autoStart
        // both false.
        HmsPayManager.getInstance().checkIapSupport(application, enforce, autoStart, resultCallback);

    }

    public void onActivityResult(Activity application, int requestCode, int resultCode, Intent data) {
        HmsPayManager.getInstance().onActivityResult(application, requestCode, resultCode, data);


    }

}
