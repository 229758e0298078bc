/*
 * Runs the VIP purchase screen on top of Huawei in-app purchases. onCreate builds the views, the
 * product list, the clickable terms text and a loading placeholder, then initIap checks IAP
 * support and queries owned purchases. When that query succeeds, loadProducts fetches product
 * details. showProducts then puts the three category products into their own widgets and the rest
 * into a RecyclerView, or shows the VIP expiry date if VIP is already active. Every product tap
 * goes through purchaseProduct, whose result shows toasts, sends statistics and, on success or
 * already-owned, calls refreshSubscription to re-query purchases and redraw the bought item. The
 * purchasing flag is usually set and cleared along with the loading placeholder, and the
 * owned-purchases listener lives on the shared VipPayManager until onDestroy removes it.
 */
package com.talrobex.superboost.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.talrobex.framework.util.NetworkUtils;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.base.AppConfig;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.pay.PayApi;
import com.talrobex.superboost.pay.SubscriptionCache;
import com.talrobex.superboost.pay.VipPayManager;
import com.talrobex.superboost.pay.VipProductCache;
import com.talrobex.superboost.pay.VipProductIds;
import com.talrobex.superboost.ui.adapter.manage.WrapContentLinearLayoutManager;
import com.talrobex.superboost.ui.adapter.vip.VipProductAdapter;
import com.talrobex.superboost.ui.widget.VipCategoryLayout;
import com.talrobex.superboost.ui.widget.e.PlaceholderManager;
import com.talrobex.superboost.ui.widget.e.c.LoadingPlaceholder;
import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolderController;
import com.talrobex.superboost.util.ProductInfoComparator;
import com.talrobex.superboost.util.ToastUtils;
import com.talrobex.superboost.util.multitype.MultiTypeAdapter;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PurchaseVipActivity extends BaseActivity implements View.OnClickListener {

    private TextView navBackView;
    /**
     * True while the loading placeholder covers an IAP query or purchase; onBackPressed reads it
     * to close the placeholder instead of the screen.
     */
    private boolean purchasing = false;
    /**
     * Built once by initIap and reused on retries, so onDestroy removes the same instance that was
     * added.
     */
    private PayApi.OwnedPurchasesListener purchaseListener;
    private TextView subscribeDescView;
    private LinearLayout purchaseCategoryContainer;
    private TextView purchaseCategoryTitle;
    private LinearLayout purchaseContainer;
    private LinearLayout subscribedContainer;
    private RelativeLayout subscribedErrorContainer;
    private TextView retryButton;
    private TextView subscribedDateView;
    private VipCategoryLayout removeAdsCategory;
    private VipCategoryLayout multipleAccountsCategory;
    private VipCategoryLayout passwordLockCategory;

    private RecyclerView productsList;
    private WrapContentLinearLayoutManager layoutManager;
    private MultiTypeAdapter productAdapter;
    private PlaceHolderController placeholderController;

    // 订阅说明文字，其中的服务条款与自动续费协议可点击打开网页
    private SpannableStringBuilder checkAppLock() {
        // Builds one spannable text: a sentence holding two tappable labels, followed by two plain
        // statements.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        final String member_term = getString(R.string.vip_member_terms_of_service);
        final String auto_renew_service_agreement = getString(R.string.auto_renew_service_agreement);
        // The four pieces are joined by single spaces, as statement + " " + terms + " " + and + "
        // " + agreement, so each label appears word for word in checkStr and indexOf can find it.
        String checkStr = String.format("%s %s %s %s",
                getString(R.string.describe_statement), member_term, getString(R.string.and),
                auto_renew_service_agreement);
        String auto_renew_describe_statement = getString(R.string.auto_renew_describe_statement);
        String cancel_describe_statement = getString(R.string.cancel_describe_statement);

        spannableStringBuilder.append(checkStr);
        // Both offsets are taken from checkStr before anything else is appended, so they stay
        // valid after the later statements are added at the end.
        int termStart = checkStr.indexOf(member_term);
        int autStart = checkStr.indexOf(auto_renew_service_agreement);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The page language follows AppConfig.isChineseLocale(), and the label text is
                // also passed as the WebActivity title.
                String url = AppConfig.isChineseLocale() ?
                        "https://pages.example/cms/guoji/html/terms_vip_zh_huawei.html" :
                        "https://pages.example/cms/guoji/html/terms_vip_en_huawei.html";
                startActivity(WebActivity.createIntent(url, member_term));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Links get a fixed light colour, and the ClickableSpan's own underline is turned
                // off; the separate UnderlineSpans added below draw the underline instead.
                ds.setColor(Color.parseColor("#FFD8B0"));
                ds.setUnderlineText(false);
            }
        }, termStart, termStart + member_term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = AppConfig.isChineseLocale() ?
                        "https://pages.example/cms/guoji/html/auto-renew_vip_zh_huawei.html" :
                        "http://pages.example/cms/guoji/html/auto-renew_vip_en_huawei.html";
                startActivity(WebActivity.createIntent(url, auto_renew_service_agreement));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFD8B0"));
                ds.setUnderlineText(false);
            }
        }, autStart, autStart + auto_renew_service_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new UnderlineSpan(), termStart,
                termStart + member_term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(), autStart,
                autStart + auto_renew_service_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // These statements are appended after the spans are set, so they stay plain text with no
        // click handling, each set off by a blank line.
        spannableStringBuilder
                .append("\r\n\n").append(auto_renew_describe_statement)
                .append("\r\n\n").append(cancel_describe_statement);
        return spannableStringBuilder;
    }

    /**
     * Called from onCreate and again from the retry button, so every step here must work when
     * repeated.
     */
    private void initIap() {
        // Only the success path of the support check turns on the loading state and asks for owned
        // purchases. That query's outcome arrives through purchaseListener below, not through this
        // callback. The two boolean arguments are passed through to VipPayManager unchanged.
        VipPayManager.getInstance().checkIapSupport(this, true, true, new PayApi.ResultCallback<Status>() {
            @Override
            public void onResult(Status result) {
                purchasing = true;
                placeholderController.showPlaceHolder(LoadingPlaceholder.class);
                VipPayManager.getInstance().queryOwnedPurchases(PurchaseVipActivity.this);
            }

            @Override
            public void onError(int errorCode, Exception e) {
                // 60054 shows the not-supported toast, any other non-zero code is only logged, and
                // 0 is ignored. The loading state was not started on this path, so there is
                // nothing to hide.
                if (errorCode == 60054) {
                    LogUtils.debug("hwpay", "this is area is not support iap");
                    ToastUtils.showToast(getString(R.string.message_not_support_iap));
                } else if (errorCode != 0) {
                    // 如果在这里点了用户取消安装或更新hms core
                    LogUtils.debug("hwpay", "user cancel install or update hms core");
                }
            }
        });
        // Created only on the first call, so retries reuse the listener rather than building a new
        // one.
        if (purchaseListener == null) {
            purchaseListener = new PayApi.OwnedPurchasesListener() {
                @Override
                public void onSuccess(int productType, OwnedPurchasesResult ownedPurchasesResult) {
                    // Owned purchases are not read here; a successful query only triggers loading
                    // the product details.
                    loadProducts();
                }

                @Override
                public void onFailure(int errorCode) {
                    // On failure the loading state ends, the retry container appears, and all
                    // three categories switch to their error state.
                    purchasing = false;
                    placeholderController.hidePlaceHolder(LoadingPlaceholder.class);
                    showSubscribeError();
                    purchaseCategoryContainer.setVisibility(View.VISIBLE);
                    removeAdsCategory.showErrorState(SubscriptionCache.ProductType.REMOVE_ADS);
                    passwordLockCategory.showErrorState(SubscriptionCache.ProductType.LOCK);
                    multipleAccountsCategory.showErrorState(SubscriptionCache.ProductType.MULTIPLE);
                }
            };
        }
        // Registered on every call, including each retry.
        VipPayManager.getInstance().addListener(purchaseListener);
    }

    private void initDescription() {
        subscribeDescView = findViewById(R.id.subscribe_desc);
        subscribeDescView.setText(checkAppLock());
        // LinkMovementMethod is what lets the ClickableSpans respond to taps inside the TextView.
        subscribeDescView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initPlaceholder() {
        // LoadingPlaceholder is the only class registered, and it is the only placeholder this
        // screen shows or hides.
        placeholderController = new PlaceholderManager.Builder()
                .addPlaceholders(LoadingPlaceholder.class)
                .build()
                .bind(this);
    }

    private void initViews() {
        // Wires the static views and gives each of the three category widgets the same
        // purchase-then-report click path that the product list uses.
        navBackView = findViewById(R.id.nav_back);
        navBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        purchaseContainer = findViewById(R.id.vip_purchase_container);
        subscribedContainer = findViewById(R.id.vip_subscribed_container);
        subscribedDateView = findViewById(R.id.vip_subscribed_date);
        subscribedErrorContainer = findViewById(R.id.vip_subscribed_error_container);

        purchaseCategoryContainer = findViewById(R.id.vip_category_purchase);
        purchaseCategoryTitle = findViewById(R.id.vip_category_purchase_title);
        // Fills the title's format string with the current product title from VipProductIds.
        purchaseCategoryTitle.setText(String.format(getString(R.string.vip_category_purchase_title), VipProductIds.getCurrentProductTitle()));
        removeAdsCategory = findViewById(R.id.remove_ads_category);
        removeAdsCategory.setTitleWithIcon(R.string.vip_remove_ads);
        removeAdsCategory.setOnItemClickListener(new VipCategoryLayout.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull ProductInfo info) {
                purchaseProduct(info.getProductId());
                reportProductClick(info);
            }
        });
        multipleAccountsCategory = findViewById(R.id.multiple_accounts_category);
        multipleAccountsCategory.setTitleWithIcon(R.string.vip_multi_accounts);
        multipleAccountsCategory.setOnItemClickListener(new VipCategoryLayout.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull ProductInfo info) {
                purchaseProduct(info.getProductId());
                reportProductClick(info);
            }
        });
        passwordLockCategory = findViewById(R.id.password_lock_category);
        passwordLockCategory.setTitleWithIcon(R.string.password_lock);
        passwordLockCategory.setOnItemClickListener(new VipCategoryLayout.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull ProductInfo info) {
                purchaseProduct(info.getProductId());
                reportProductClick(info);
            }
        });
        // Retry reruns the whole initIap sequence from the support check onward.
        retryButton = findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initIap();
            }
        });
    }

    private void initProductList() {
        productsList = findViewById(R.id.vip_purchase_products_list);
        // Change animations are turned off, so notifyDataSetChanged rebinds rows without a
        // cross-fade. The cast assumes the current animator is a SimpleItemAnimator.
        productsList.setHasFixedSize(true);
        if (productsList.getItemAnimator() != null) {
            ((SimpleItemAnimator) productsList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        layoutManager = new WrapContentLinearLayoutManager(this);
        productsList.setLayoutManager(layoutManager);

        productAdapter = new MultiTypeAdapter();
        // VipProductAdapter binds ProductInfo items; showProducts supplies the item list later.
        productAdapter.register(ProductInfo.class,
                new VipProductAdapter(new VipProductAdapter.OnProductClickListener() {
                    @Override
                    public void onProductClick(@NonNull ProductInfo info) {
                        purchaseProduct(info.getProductId());
                        reportProductClick(info);
                    }
                }));
        productsList.setAdapter(productAdapter);
    }

    private void loadProducts() {
        // Product ids come from VipProductCache. With none configured, only the loading state is
        // cleared, and the containers keep whatever visibility they had.
        List<String> productIds = VipProductCache.getVipProductIds();
        if (productIds.isEmpty()) {
            LogUtils.debug("hwpay", "服务器配置的商品id为空!!!");
            purchasing = false;
            placeholderController.hidePlaceHolder(LoadingPlaceholder.class);
            return;
        }
        // Each callback ends the loading state first. Success hands the details to showProducts;
        // failure shows the category error states together with the retry container.
        VipPayManager.getInstance().queryProductDetails(this, productIds,
                new PayApi.ResultCallback<List<ProductInfo>>() {
                    @Override
                    public void onResult(List<ProductInfo> productInfos) {
                        purchasing = false;
                        placeholderController.hidePlaceHolder(LoadingPlaceholder.class);
                        showProducts(productInfos);
                    }

                    @Override
                    public void onError(int errorCode, Exception e) {
                        purchasing = false;
                        placeholderController.hidePlaceHolder(LoadingPlaceholder.class);
                        showPurchaseCategories();
                        showSubscribeError();
                    }
                });
    }

    /**
     * Shows the category block with all three categories in their error state; used when product
     * details cannot be fetched.
     */
    private void showPurchaseCategories() {
        purchaseCategoryContainer.setVisibility(View.VISIBLE);
        removeAdsCategory.showErrorState(SubscriptionCache.ProductType.REMOVE_ADS);
        multipleAccountsCategory.showErrorState(SubscriptionCache.ProductType.MULTIPLE);
        passwordLockCategory.showErrorState(SubscriptionCache.ProductType.LOCK);
    }

    /**
     * Shows the subscribed container without the date line and hides the purchase and error
     * containers. showVipExpiry fills the date later only if the refreshed type is VIP.
     */
    private void showSubscribed() {
        subscribedDateView.setVisibility(View.GONE);
        subscribedContainer.setVisibility(View.VISIBLE);
        subscribedErrorContainer.setVisibility(View.GONE);
        purchaseContainer.setVisibility(View.GONE);
    }

    /**
     * Shows only the retry container in place of both the subscribed and purchase containers; the
     * category block's visibility is left unchanged.
     */
    private void showSubscribeError() {
        subscribedErrorContainer.setVisibility(View.VISIBLE);
        subscribedContainer.setVisibility(View.GONE);
        purchaseContainer.setVisibility(View.GONE);
    }

    private void showVipExpiry() {
        // The stored expiration is passed to new Date as epoch milliseconds and formatted as
        // dd/MM/yyyy using the device's default locale and time zone.
        long expireTime = SubscriptionCache.getInstance().getExpirationTime(SubscriptionCache.ProductType.VIP);
        String expireDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date(expireTime));
        subscribedDateView.setText(String.format(getResources().getString(R.string.expired_on), expireDate));
        subscribedDateView.setVisibility(View.VISIBLE);
        subscribedContainer.setVisibility(View.VISIBLE);
        subscribedErrorContainer.setVisibility(View.GONE);
        purchaseContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }

    public static void start(Context context, boolean newTask) {
        // Returns silently when VIP is unsupported. newTask adds FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when the context is not an Activity.
        if (!VipPayManager.isVipSupported()) {
            return;
        }
        Intent intent = new Intent(context, PurchaseVipActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to VipPayManager together with this activity after the
        // base class sees it.
        VipPayManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While purchasing, the first back press only clears the flag and hides the placeholder;
        // nothing here cancels the pending call, so its callback can still update the screen.
        if (purchasing) {
            purchasing = false;
            placeholderController.hidePlaceHolder(LoadingPlaceholder.class);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_vip);

        // Order matters: views and the product list must exist before initIap, whose callbacks
        // touch them, and initPlaceholder must run before initIap can show the loading
        // placeholder.
        initViews();

        initProductList();

        initDescription();

        initPlaceholder();

        initIap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initIap so the shared manager stops calling back into
        // this finished activity.
        VipPayManager.getInstance().removeListener(purchaseListener);
    }

    /**
     * Set by showProducts when a category receives its product, and also once it has fallen back
     * to the error state.
     */
    private boolean hasRemoveAdsProduct;
    private boolean hasMultipleAccountsProduct;
    private boolean hasPasswordLockProduct;

    private void showProducts(List<ProductInfo> productInfos) {
        purchaseCategoryContainer.setVisibility(View.VISIBLE);
        List<ProductInfo> otherProducts = new ArrayList<>();
        // Each product whose id matches one of the three category ids is bound to that category;
        // every other product goes to the list. For example, ids remove-ads, A and B bind the
        // remove-ads category and list A and B.
        for (ProductInfo productInfo : productInfos) {
            if (TextUtils.equals(VipProductIds.getRemoveAdsProductId(), productInfo.getProductId())) {
                hasRemoveAdsProduct = true;
                removeAdsCategory.bindProduct(productInfo, SubscriptionCache.ProductType.REMOVE_ADS);
            } else if (TextUtils.equals(VipProductIds.getMultipleProductId(), productInfo.getProductId())) {
                hasMultipleAccountsProduct = true;
                multipleAccountsCategory.bindProduct(productInfo, SubscriptionCache.ProductType.MULTIPLE);
            } else if (TextUtils.equals(VipProductIds.getLockProductId(), productInfo.getProductId())) {
                hasPasswordLockProduct = true;
                passwordLockCategory.bindProduct(productInfo, SubscriptionCache.ProductType.LOCK);
            } else {
                otherProducts.add(productInfo);
            }
        }
        // The retry container is hidden here because product details did arrive.
        subscribedErrorContainer.setVisibility(View.GONE);
        // An active VIP subscription replaces the purchase list with the expiry view. Otherwise
        // the remaining products are sorted by ProductInfoComparator and shown in the list.
        if (SubscriptionCache.getInstance().isActive(SubscriptionCache.ProductType.VIP)) {
            showVipExpiry();
        } else {
            purchaseContainer.setVisibility(View.VISIBLE);
            Collections.sort(otherProducts, new ProductInfoComparator());
            productAdapter.setItems(otherProducts);
            productAdapter.notifyDataSetChanged();
        }
        // Any category that received no product in this batch is switched to its error state.
        if (!hasRemoveAdsProduct) {
            hasRemoveAdsProduct = true;
            removeAdsCategory.showErrorState(SubscriptionCache.ProductType.REMOVE_ADS);
        }
        if (!hasMultipleAccountsProduct) {
            hasMultipleAccountsProduct = true;
            multipleAccountsCategory.showErrorState(SubscriptionCache.ProductType.MULTIPLE);
        }
        if (!hasPasswordLockProduct) {
            hasPasswordLockProduct = true;
            passwordLockCategory.showErrorState(SubscriptionCache.ProductType.LOCK);
        }
    }

    private void purchaseProduct(String productId) {
        // Checks run in this order: VIP support (toast), empty id (silent return), network
        // (toast). Only after all three pass does the loading state begin.
        if (!VipPayManager.isVipSupported()) {
            ToastUtils.showToastRes(R.string.buy_failed);
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastRes(R.string.network_send_error);
            return;
        }
        purchasing = true;
        placeholderController.showPlaceHolder(LoadingPlaceholder.class);
        VipPayManager.getInstance().purchase(this, productId,
                new PayApi.ResultCallback<PayApi.PurchaseResult<PurchaseResultInfo>>() {
                    @Override
                    public void onResult(PayApi.PurchaseResult<PurchaseResultInfo> purchaseResultInfo) {
                        purchasing = false;
                        placeholderController.hidePlaceHolder(LoadingPlaceholder.class);
                        // Success and already-owned both refresh the bought product, differing
                        // only in whether the toast comes before or after the refresh. Cancel and
                        // network errors get their own toasts, and every other code gets the
                        // generic failure toast.
                        switch (purchaseResultInfo.resultCode) {
                            case 0:// 购买成功
                                ToastUtils.showToast(getString(R.string.message_buy_success));
                                refreshSubscription(productId);
                                break;
                            case 60051:// 已购买
                                refreshSubscription(productId);
                                ToastUtils.showToast(getString(R.string.message_buy_owned));
                                break;
                            case 60000:// 用户取消
                                ToastUtils.showToast(getString(R.string.message_buy_cancel));
                                break;
                            case 60005:// 网络错误
                                ToastUtils.showToast(getString(R.string.network_send_error));
                                break;
                            default:
                                ToastUtils.showToast(getString(R.string.message_buy_failed));
                                break;
                        }
                        // Code 0 sends a success event with the product id; any other code sends a
                        // failure event carrying the id and the code.
                        if (purchaseResultInfo.resultCode == 0) {
                            StatisticsManager.getInstance().sendWithValues("REMOVE_ADS", "page_subscribe_success", new String[]{productId});
                        } else {
                            StatisticsManager.getInstance().sendWithValues("REMOVE_ADS", "page_subscribe_failure", new String[]{productId, String.valueOf(purchaseResultInfo.resultCode)});
                        }
                    }

                    @Override
                    public void onError(int errorCode, Exception e) {
                        ToastUtils.showToast(getString(R.string.message_buy_failed));
                        StatisticsManager.getInstance().sendWithValues("REMOVE_ADS", "page_subscribe_failure", new String[]{productId, String.valueOf(errorCode)});
                        purchasing = false;
                        placeholderController.hidePlaceHolder(LoadingPlaceholder.class);
                    }
                });
    }

    private void reportProductClick(ProductInfo productInfo) {
        // Maps the id to a click event name, checking the four fixed duration products first and
        // then the three category checks. An id that matches none leaves id empty, and no event is
        // sent.
        String productId = productInfo.getProductId();
        String id = "";
        if (productId.equals(VipProductIds.ProductId.ONE_MONTH.getProductId())) {
            id = "click_subscribe_one_month";
        } else if (productId.equals(VipProductIds.ProductId.THREE_MONTH.getProductId())) {
            id = "click_subscribe_three_month";
        } else if (productId.equals(VipProductIds.ProductId.SIX_MONTH.getProductId())) {
            id = "click_subscribe_six_month";
        } else if (productId.equals(VipProductIds.ProductId.ONE_YEAR.getProductId())) {
            id = "click_subscribe_one_year";
        } else if (VipProductIds.isRemoveAdsProductId(productId)) {
            id = "click_subscribe_remove_ads";
        } else if (VipProductIds.isMultipleProductId(productId)) {
            id = "click_subscribe_multspace";
        } else if (VipProductIds.isLockProductId(productId)) {
            id = "click_subscribe_password";
        }
        if (!TextUtils.isEmpty(id)) {
            StatisticsManager.getInstance().sendNormal("REMOVE_ADS", id, false);
        }
    }

    private void refreshSubscription(String productId) {
        // The product type is looked up before the UI changes and captured for the callback below.
        final SubscriptionCache.ProductType type = SubscriptionCache.getInstance().getProductType(productId);
        purchasing = false;
        purchaseCategoryContainer.setVisibility(View.VISIBLE);
        // An all-products id switches to the subscribed view. A remove-ads or multiple id puts
        // that category into loading, and any other id falls through to the password-lock
        // category.
        if (VipProductIds.isAllProduct(productId)) {
            showSubscribed();
        } else if (VipProductIds.isRemoveAdsProduct(productId)) {
            removeAdsCategory.showLoadingState();
        } else if (VipProductIds.isMultipleProduct(productId)) {
            multipleAccountsCategory.showLoadingState();
        } else {
            passwordLockCategory.showLoadingState();
        }
        // Owned purchases are re-queried with a one-off listener rather than purchaseListener, so
        // loadProducts is not triggered again. On success, the captured type chooses what to
        // redraw: VIP rereads the expiry date, and each category shows its own expiry time.
        VipPayManager.getInstance().queryOwnedPurchasesWithListener(this,
                new PayApi.OwnedPurchasesListener() {
                    @Override
                    public void onSuccess(int productType, OwnedPurchasesResult ownedPurchasesResult) {
                        switch (type) {
                            case VIP:
                                showVipExpiry();
                                break;
                            case REMOVE_ADS:
                                removeAdsCategory.showExpiryTime(type);
                                break;
                            case MULTIPLE:
                                multipleAccountsCategory.showExpiryTime(type);
                                break;
                            case LOCK:
                                passwordLockCategory.showExpiryTime(type);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
    }
}
