/*
 * Runs a purchase screen for VIP and remove-ads products around a PayDialog built for the caller's
 * source. onCreate shows the dialog, checks in-app purchase support and registers a local
 * receiver. When support is confirmed, the dialog is paused and owned purchases are queried; the
 * shared listener sends both success and failure on to queryProducts, which fills the dialog or
 * resets it. Choosing a product runs purchaseProduct, and a success or already-owned result
 * re-queries purchases and finishes once any privilege is held. Static helpers start the screen,
 * close any open instance by local broadcast, and decide after a closed ad whether to open it for
 * remove-ads.
 */
package com.talrobex.superboost.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.NetworkUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.pay.PayApi;
import com.talrobex.superboost.pay.SubscriptionCache;
import com.talrobex.superboost.pay.VipPayManager;
import com.talrobex.superboost.pay.VipPopupPrefs;
import com.talrobex.superboost.pay.VipProductCache;
import com.talrobex.superboost.pay.VipProductIds;
import com.talrobex.superboost.purchase.dialog.PayDialog;
import com.talrobex.superboost.purchase.dialog.PayDialogFactory;
import com.talrobex.superboost.util.AdManager2;
import com.talrobex.superboost.util.ToastUtils;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.util.List;

public class FreeTrialActivity extends BaseActivity {

    private static final String LOG_TAG = "AdManager";
    /**
     * Values passed as the from extra; each is given to PayDialogFactory to build the dialog and
     * is reported as the source in statistics.
     */
    public static final String FROM_SHORTCUT_PAY = "shortcut_multspace_pay";
    public static final String FROM_MAIN_PAY = "main_multspace_pay";
    public static final String FROM_MAIN = "main";
    public static final String FROM_REMOVE_ADS = "remove_ads";
    public static final String FROM_PASSWORD_LOCK = "password_lock";
    public static final String FROM_CHOOSE_PATTERN = "choose_pattern";
    public static final String FROM_CHOOSE_PIN = "choose_pin";

    private static final String EXTRA_FROM = "from";
    /**
     * Local-only action: sendAutoFinishBroadcast sends it, and AutoFinishReceiver finishes the
     * screen when it arrives.
     */
    private static final String ACTION_VIP_AUTOFINISH = "com.talrobex.superboost.action.vip.autofinish";
    /**
     * Created once and added to VipPayManager in checkIapAvailable; onDestroy removes the same
     * instance.
     */
    private PayApi.OwnedPurchasesListener iapListener;
    private PayDialog payDialog;
    /**
     * Replaced in checkAppLock by the from extra, which is null when the caller set none.
     */
    private String fromSource = "";
    private AutoFinishReceiver autoFinishReceiver;

    private void checkAppLock() {
        // Must run before checkIapAvailable, whose callbacks pause and resume payDialog.
        fromSource = getIntent().getStringExtra(EXTRA_FROM);
        payDialog = PayDialogFactory.create().createDialog(fromSource, this);

        StatisticsManager.getInstance().sendWithExtra("REMOVE_ADS", "dialog_show", fromSource, false);
        payDialog.show();
    }


    /**
     * 检测设备 是否支持Iap
     */
    private void checkIapAvailable() {
        // Once support is confirmed, the dialog stays paused while purchases and then products
        // load. On error, code 60054 shows the not-supported toast, other non-zero codes are only
        // logged, and 0 does nothing; no error path pauses the dialog.
        VipPayManager.getInstance().checkIapSupport(this, true, true, new PayApi.ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                // 说明IAP可用
                payDialog.pause();
                queryPurchases();
            }

            @Override
            public void onError(int errorCode, Exception e) {
                if (errorCode == 60054) {
                    LogUtils.debug("hwpay", "this is area is not support iap");
                    ToastUtils.showToast(getString(R.string.message_not_support_iap));
                } else if (errorCode != 0) {
                    LogUtils.debug("hwpay", "user cancel install or update hms core");
                }
            }
        });

        if (iapListener == null) {
            iapListener = new PayApi.OwnedPurchasesListener() {
                @Override
                public void onSuccess(int returnCode, OwnedPurchasesResult result) {
                    // Owned-purchase results arrive through this listener rather than a callback,
                    // and both outcomes go on to the product query.
                    queryProducts();
                }

                @Override
                public void onFailure(int returnCode) {
                    // 查询已购买失败 直接查询商品
                    queryProducts();
                }
            };
        }
        VipPayManager.getInstance().addListener(iapListener);
    }

    private void registerAutoFinishReceiver(){
        if(autoFinishReceiver == null){
            autoFinishReceiver = new AutoFinishReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(ACTION_VIP_AUTOFINISH);
        LocalBroadcastManager.getInstance(this).registerReceiver(autoFinishReceiver,intentFilter);
    }


    /**
     * 查询已经购买
     */
    private void queryPurchases() {
        VipPayManager.getInstance().queryOwnedPurchases(this);
    }


    /**
     * 查询商品信息
     */
    private void queryProducts() {
        List<String> productIDs = VipProductCache.getVipProductIds();
        // With no configured product IDs, the paused dialog is resumed and no query is made.
        if (productIDs.isEmpty()) {
            LogUtils.debug("hwpay", "服务器配置的商品id为空!!!");
            payDialog.resume();
            return;
        }
        // Both outcomes resume the dialog first; an error also resets it, as an empty result does
        // later in showProducts.
        VipPayManager.getInstance().queryProductDetails(this, productIDs, new PayApi.ResultCallback<List<ProductInfo>>() {
            @Override
            public void onResult(List<ProductInfo> result) {
                payDialog.resume();
                showProducts(result);
            }

            @Override
            public void onError(int errorCode, Exception e) {
                payDialog.resume();
                payDialog.reset();
            }
        });
    }

    /**
     * Re-reads owned purchases and closes the dialog and activity only when at least one of the
     * four product types grants a privilege; a failed query leaves the screen open.
     */
    private void checkVipAndFinish(){
        VipPayManager.getInstance().queryOwnedPurchasesWithListener(this, new PayApi.OwnedPurchasesListener() {
            @Override
            public void onSuccess(int returnCode, OwnedPurchasesResult result) {
                SubscriptionCache.ProductType[] products = {
                        SubscriptionCache.ProductType.VIP,
                        SubscriptionCache.ProductType.REMOVE_ADS,
                        SubscriptionCache.ProductType.MULTIPLE,
                        SubscriptionCache.ProductType.LOCK
                };
                if(VipPayManager.getInstance().hasAnyPrivilege(products)){
                    if(payDialog != null){
                        payDialog.dismiss();
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(int returnCode) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded, together with this activity, to VipPayManager.
        VipPayManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the pay dialog is showing, back is swallowed here and the activity stays.
        if (payDialog != null && payDialog.isShowing()) {
            Log.e(LOG_TAG, "onBackPressed: isLoadingShowingAndHide");
            return;
        }
        Log.e(LOG_TAG, "onBackPressed: ");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before checkIapAvailable's callbacks use it.
        checkAppLock();
        checkIapAvailable();
        registerAutoFinishReceiver();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in checkIapAvailable; the receiver is unregistered only if it
        // was created.
        VipPayManager.getInstance().removeListener(iapListener);
        if(autoFinishReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(autoFinishReceiver);
        }

    }



    public static void onVipPopupAdShown(String adType) {
        // Every call increments the closed-ad count, and for INSERT_VAPP that is all. For any
        // other scene, when AdManager2.shouldShowAd allows, the count is reset, the popup time is
        // stored and the AppSettings flag is set, which also blocks
        // FiveStarActivity.shouldShowRating. The screen is then launched with FROM_REMOVE_ADS.
        if (TextUtils.equals(adType, AdConstants.AdScene.INSERT_VAPP)) {
            VipPopupPrefs.incrementCloseAdsCount();
        } else {
            VipPopupPrefs.incrementCloseAdsCount();
            if (!AdManager2.shouldShowAd()) {
                return;
            }
            LogUtils.debug(LOG_TAG, "去广告VIP弹窗已展示，重置去广告计数为0");
            VipPopupPrefs.resetCloseAdsCount();
            LogUtils.debug(LOG_TAG, "记录去广告vip弹窗展示时间");
            VipPopupPrefs.setLastRemoveAdsPopTime(System.currentTimeMillis());
            AppSettings.setFlag(true);
            launch(FROM_REMOVE_ADS);
        }
    }

    public static boolean launch(String from) {
        // Started from the application context, hence NEW_TASK; it returns true whenever
        // startActivity returns.
        Intent intent = new Intent(AppContextHolder.getContext(), FreeTrialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FROM, from);
        AppContextHolder.getContext().startActivity(intent);
        return true;
    }

    private void showProducts(List<ProductInfo> products) {
        // A null or empty product list resets the dialog instead of showing products.
        if (products == null || products.isEmpty()) {
            payDialog.reset();
            return;
        }
        payDialog.onProductsLoaded(products, new PayDialog.PurchaseCallback() {
            @Override
            public void onPurchaseSelected(ProductInfo product) {
                purchaseProduct(product.getProductId());
                StatisticsManager.getInstance().sendWithExtra("REMOVE_ADS",
                        "dialog_click", fromSource, false);
            }
        });
    }

    /**
     * Unlike launch, this uses the caller's context and SINGLE_TOP, without NEW_TASK.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, FreeTrialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    private void purchaseProduct(String productID) {
        // Each guard returns before the dialog is paused, so no resume is needed. Unsupported VIP
        // and a missing network show a toast; an empty ID returns silently.
        if (!VipPayManager.isVipSupported()) {
            ToastUtils.showToastRes(R.string.buy_failed);
            return;
        }
        if (TextUtils.isEmpty(productID)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastRes(R.string.network_send_error);
            return;
        }

        payDialog.pause();
        VipPayManager.getInstance().purchase(this, productID, new PayApi.ResultCallback<PayApi.PurchaseResult<PurchaseResultInfo>>() {
            @Override
            public void onResult(PayApi.PurchaseResult<PurchaseResultInfo> result) {
                payDialog.resume();
                // Results 0 and 60051 show their toast and then call checkVipAndFinish. 60000 and
                // 60005 show their own messages and leave the dialog open, and any other code
                // shows the generic failure.
                switch (result.resultCode) {
                    case 0:
                        ToastUtils.showToast(getString(R.string.message_buy_success));
                        checkVipAndFinish();
                        break;
                    case 60000:
                        ToastUtils.showToast(getString(R.string.message_buy_cancel));
                        break;
                    case 60051:
                        ToastUtils.showToast(getString(R.string.message_buy_owned));
                        checkVipAndFinish();
                        break;
                    case 60005:
                        ToastUtils.showToast(getString(R.string.network_send_error));
                        break;
                    default:
                        ToastUtils.showToast(getString(R.string.message_buy_failed));
                }
                // Success reports the source and subscription type; every other code reports both
                // with the code as a third value.
                if (result.resultCode == 0) {
                    StatisticsManager.getInstance().sendWithValues("REMOVE_ADS", "dialog_subscribe_success", new String[]{fromSource, getSubscribeType(productID)});
                } else {
                    StatisticsManager.getInstance().sendWithValues("REMOVE_ADS",
                            "dialog_subscribe_failure", fromSource, getSubscribeType(productID), String.valueOf(result.resultCode));
                }
            }

            @Override
            public void onError(int errorCode, Exception e) {
                // A callback error is reported like a failed result, with its error code as the
                // third value.
                ToastUtils.showToast(getString(R.string.message_buy_failed));
                StatisticsManager.getInstance().sendWithValues("REMOVE_ADS", "dialog_subscribe_failure", fromSource, getSubscribeType(productID), String.valueOf(errorCode));
                payDialog.resume();
            }
        });

    }

    /**
     * An ID that VipProductIds.isAllProduct accepts is reported as all, and any other ID as
     * single.
     */
    private String getSubscribeType(String productID) {
        if (VipProductIds.isAllProduct(productID)) {
            return "all";
        } else {
            return "single";
        }
    }

    public static void sendAutoFinishBroadcast(Context context) {
        // With a null context nothing is sent; otherwise each AutoFinishReceiver registered in
        // this process receives the action.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_VIP_AUTOFINISH);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private class AutoFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the dialog if it exists and finishes, just as a successful privilege check
            // does.
            if(intent == null){
                return;
            }
            String action = intent.getAction();
            if(TextUtils.equals(ACTION_VIP_AUTOFINISH,action)){
                if(payDialog != null){
                    payDialog.dismiss();
                }
                finish();
            }
        }
    }
}
