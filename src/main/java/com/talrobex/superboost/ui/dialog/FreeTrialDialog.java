/*
 * Presents a purchase dialog with two product slots (VIP and category), a blocking loading overlay
 * and a feature header. A caller fills each slot with showVipProduct or showCategoryProduct once
 * product info arrives, or with showVipError or showCategoryError when it fails. Each slot either
 * shows a price and forwards taps to the PurchaseCallback, or shows a purchased marker when
 * SubscriptionCache reports that product type as active. showLoading and hideLoading toggle the
 * overlay, and the back key removes a visible overlay before it closes anything. Closing also
 * finishes the host Activity when the dialog was created with one.
 */
package com.talrobex.superboost.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.entity.ProductInfo;
import com.talrobex.superboost.R;
import com.talrobex.superboost.pay.SubscriptionCache;
import com.talrobex.superboost.pay.VipProductIds;
import com.talrobex.superboost.purchase.dialog.PayDialog;
import com.talrobex.superboost.purchase.dialog.PayDialogController;
import com.talrobex.superboost.util.AnimationUtils;
import com.talrobex.superboost.util.ToastUtils;
import com.talrobex.superboost.util.statistics.StatisticsManager;

public class FreeTrialDialog extends BaseDialog {
    private Context context;
    private TextView closeButton;
    private RelativeLayout purchaseContainer;
    private FrameLayout categoryPurchasedContainer;
    private LinearLayout categoryContent;
    private FrameLayout categoryTitle;
    private LinearLayout vipContent;
    private FrameLayout vipTitle;
    private FrameLayout purchasedContainer;
    private RelativeLayout categoryContainer;
    private RelativeLayout loadingContainer;
    private ImageView loadingImage;
    private TextView vipPeriod;
    private TextView vipPrice;
    private View vipDivider;
    private TextView categoryPeriod;
    private TextView categoryPrice;
    private View categoryDivider;
    private TextView dialogName;
    private ImageView dialogImage;

    public FreeTrialDialog(@NonNull Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // 去掉dialog的弹出动画
            window.setWindowAnimations(R.style.dialog_noanimation);
        }
        // Neither taps outside nor default cancellation can close the dialog. The close button and
        // the back key both route through close(), so the statistics event and the Activity finish
        // happen together.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_free_trial);
        this.context = context;

        closeButton = findViewById(R.id.close);
        purchaseContainer = findViewById(R.id.purchase_container);
        categoryPurchasedContainer = findViewById(R.id.category_purchased_container);
        categoryContent = findViewById(R.id.category_content);
        categoryTitle = findViewById(R.id.category_title);
        vipContent = findViewById(R.id.vip_content);
        vipTitle = findViewById(R.id.vip_title);
        purchasedContainer = findViewById(R.id.purchased_container);
        categoryContainer = findViewById(R.id.category_container);
        loadingContainer = findViewById(R.id.loading_container);
        loadingImage = findViewById(R.id.iv_loading);
        vipPeriod = findViewById(R.id.vip_period);
        vipPrice = findViewById(R.id.vip_price);
        vipDivider = findViewById(R.id.vip_divider);
        categoryPeriod = findViewById(R.id.category_period);
        categoryPrice = findViewById(R.id.category_price);
        categoryDivider = findViewById(R.id.category_divider);
        dialogName = findViewById(R.id.dialog_name);
        dialogImage = findViewById(R.id.dialog_img);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first ACTION_DOWN of an unrepeated back press is handled, so holding
                // the key does not trigger a second close. Returning true consumes the press;
                // other keys and actions return false and are passed on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    // 点击返回，如果loading 在显示，则就回退到vip product 界面
                    if (dismissLoadingIfVisible()) {
                        return true;
                    }
                    close();
                    return true;

                } else {
                    return false;
                }
            }
        });

        // 拦截loading时的点击
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Sends the REMOVE_ADS/dialog_close statistics event before dismissing, whichever feature the
     * header shows.
     */
    private void close() {
        StatisticsManager.getInstance().sendNormal("REMOVE_ADS", "dialog_close", false);
        // 如果context是Activity则一并退出当前页
        dismiss();
        // Calling overridePendingTransition(0, 0) right after finish suppresses the exit
        // animation, so the page leaves together with the dialog. A non-Activity context only gets
        // the dismiss.
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * The product's type is looked up from its id and checked against SubscriptionCache. If
     * active, price, period and divider are hidden, the purchased marker is shown, and the
     * container is disabled so taps do nothing. Otherwise price and title come from productInfo,
     * and a tap passes this same productInfo to callback.onPurchaseSelected. Calling again
     * replaces the click listener, so the last call wins.
     */
    public void showVipProduct(ProductInfo productInfo, @NonNull PayDialog.PurchaseCallback callback) {
        SubscriptionCache.ProductType productType = SubscriptionCache.getInstance().getProductType(productInfo.getProductId());
        if (SubscriptionCache.getInstance().isActive(productType)) {
            vipPeriod.setVisibility(View.GONE);
            vipPrice.setVisibility(View.GONE);
            vipDivider.setVisibility(View.GONE);
            purchasedContainer.setVisibility(View.VISIBLE);
            // Disabling is what blocks a purchase here. A listener left from an earlier call stays
            // attached but does not fire while the view is disabled.
            purchaseContainer.setEnabled(false);
        } else {
            vipPeriod.setVisibility(View.VISIBLE);
            vipPrice.setVisibility(View.VISIBLE);
            vipDivider.setVisibility(View.VISIBLE);
            purchasedContainer.setVisibility(View.GONE);
            vipPrice.setText(productInfo.getPrice());
            vipPeriod.setText(VipProductIds.getProductTitle(productInfo.getProductId()));
            purchaseContainer.setEnabled(true);
            purchaseContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onPurchaseSelected(productInfo);
                }
            });
        }
    }

    /**
     * Shows the overlay and starts a new rotate animation on the spinner on every call;
     * hideLoading is what stops it. Because the overlay has its own empty click listener, taps on
     * it are swallowed while it is visible.
     */
    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        Animation rotateAnimation = AnimationUtils.createRotateAnimation();
        loadingImage.startAnimation(rotateAnimation);
    }

    /**
     * Fallback for when category product info could not be loaded. Both texts show the error
     * string and the container stays tappable, but a tap only toasts the buy-failed message
     * instead of starting a purchase.
     */
    public void showCategoryError() {
        categoryPeriod.setVisibility(View.VISIBLE);
        categoryPrice.setVisibility(View.VISIBLE);
        categoryDivider.setVisibility(View.VISIBLE);
        categoryPrice.setText(R.string.error);
        categoryPeriod.setText(R.string.error);
        categoryContainer.setEnabled(true);
        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(getContext().getString(R.string.message_buy_failed));
            }
        });
    }

    /**
     * Same fallback for the VIP slot: it replaces any purchase listener on purchaseContainer with
     * the buy-failed toast.
     */
    public void showVipError() {
        vipPeriod.setVisibility(View.VISIBLE);
        vipPrice.setVisibility(View.VISIBLE);
        vipDivider.setVisibility(View.VISIBLE);
        vipPrice.setText(R.string.error);
        vipPeriod.setText(R.string.error);
        purchaseContainer.setEnabled(true);
        purchaseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(getContext().getString(R.string.message_buy_failed));
            }
        });
    }


    /**
     * Category counterpart of showVipProduct with the same active check. If active, it shows
     * categoryPurchasedContainer and disables categoryContainer. If not, it shows price and title
     * from productInfo and forwards taps to callback.
     */
    public void showCategoryProduct(ProductInfo productInfo, @NonNull PayDialog.PurchaseCallback callback) {
        SubscriptionCache.ProductType productType = SubscriptionCache.getInstance().getProductType(productInfo.getProductId());
        if (SubscriptionCache.getInstance().isActive(productType)) {
            categoryPurchasedContainer.setVisibility(View.VISIBLE);
            categoryPeriod.setVisibility(View.GONE);
            categoryPrice.setVisibility(View.GONE);
            categoryDivider.setVisibility(View.GONE);
            categoryContainer.setEnabled(false);
        } else {
            categoryPeriod.setVisibility(View.VISIBLE);
            categoryPrice.setVisibility(View.VISIBLE);
            categoryDivider.setVisibility(View.VISIBLE);
            categoryPurchasedContainer.setVisibility(View.GONE);
            categoryPrice.setText(productInfo.getPrice());
            categoryPeriod.setText(VipProductIds.getProductTitle(productInfo.getProductId()));
            categoryContainer.setEnabled(true);
            categoryContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onPurchaseSelected(productInfo);
                }
            });
        }
    }

    /**
     * 如果Loading 显示，则隐藏
     */
    public boolean dismissLoadingIfVisible() {
        // Returns true only when it actually hid the overlay, which lets the back-key handler
        // consume the press instead of closing the dialog.
        if (loadingContainer.getVisibility() == View.VISIBLE) {
            hideLoading();
            return true;
        } else {
            return false;
        }
    }

    /**
     * MULTIPLE and REMOVE_ADS get their own title and icon. Any other DialogType, including null,
     * falls through to the password-lock header.
     */
    public void setFeature(PayDialogController.DialogType type) {
        if (type == PayDialogController.DialogType.MULTIPLE) {
            dialogName.setText(R.string.vip_multi_accounts);
            dialogImage.setImageResource(R.drawable.ic_multiple_accounts_middle);
        } else if (type == PayDialogController.DialogType.REMOVE_ADS) {
            dialogName.setText(R.string.vip_remove_ads);
            dialogImage.setImageResource(R.drawable.ic_remove_ads_middle);
        } else {
            dialogName.setText(R.string.password_lock);
            dialogImage.setImageResource(R.drawable.ic_password_lock_middle);
        }
    }

    /**
     * Hides the overlay and clears the rotation started in showLoading. Calling it while the
     * overlay is already hidden just reapplies GONE.
     */
    public void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }

}
