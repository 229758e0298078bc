/*
 * Presents a modal VIP subscription offer for one product and closes together with its host
 * activity. The constructor inflates the layout, turns off normal cancellation and routes the
 * close button and back key to closeDialog, except that a back press while the loading overlay is
 * up only hides the overlay. The purchase area is switched by showLoading and hideLoading, by
 * showProduct, which shows the price and period or a purchased marker from SubscriptionCache, and
 * by showPurchaseError. A tap on a product not yet bought goes to the PayDialog.PurchaseCallback.
 */
package com.talrobex.superboost.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.talrobex.superboost.util.AnimationUtils;
import com.talrobex.superboost.util.ToastUtils;
import com.talrobex.superboost.util.statistics.StatisticsManager;

public class SubscribeVipDialog extends BaseDialog {

    private RelativeLayout purchaseContainer;
    private RelativeLayout loadingContainer;
    private FrameLayout purchasedContainer;
    private LinearLayout vipContent;
    private FrameLayout vipTitle;
    private ImageView loadingImage;
    private TextView closeButton;
    private TextView periodText;
    private TextView priceText;
    private View dividerView;
    private Context context;

    public SubscribeVipDialog(@NonNull Context context) {
        super(context);
        this.context = context;

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialog_noanimation);
        }

        // With both kinds of cancel off, the close button and the key listener below are the exits
        // handled here.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.dialog_subscribe_vip);

        purchaseContainer = findViewById(R.id.purchase_container);
        loadingContainer = findViewById(R.id.loading_container);
        purchasedContainer = findViewById(R.id.purchased_container);
        vipContent = findViewById(R.id.vip_content);
        vipTitle = findViewById(R.id.vip_title);
        loadingImage = findViewById(R.id.iv_loading);
        closeButton = findViewById(R.id.close);
        periodText = findViewById(R.id.vip_period);
        priceText = findViewById(R.id.vip_price);
        dividerView = findViewById(R.id.vip_divider);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Only the first ACTION_DOWN of back counts (repeat count 0), so holding the key after the
        // overlay is hidden does not also close the dialog; handled presses return true, every
        // other event returns false.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        if (handleBackKey()) {
                            return true;
                        }
                        closeDialog();
                        return true;
                    }
                }
                return false;
            }
        });
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加载界面可以屏蔽点击事件。
            }
        });
    }

    /**
     * Logs the close before dismissing, then finishes the host with a zero transition so it leaves
     * without animation; a context that is not an Activity closes only the dialog.
     */
    private void closeDialog() {
        StatisticsManager.getInstance().sendNormal("REMOVE_ADS", "dialog_close", false);
        dismiss();
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * True means the press was used to hide a visible overlay; false tells the caller to close
     * instead.
     */
    public boolean handleBackKey() {
        if (loadingContainer.getVisibility() == View.VISIBLE) {
            hideLoading();
            return true;
        }
        return false;
    }

    /**
     * The overlay swallows taps on the content below; hideLoading stops this spin.
     */
    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(AnimationUtils.createRotateAnimation());
    }

    /**
     * Restores the three views that showProduct hides for an active product; the tap only shows a
     * failure toast and starts no purchase.
     */
    public void showPurchaseError() {
        priceText.setVisibility(View.VISIBLE);
        periodText.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);

        priceText.setText(R.string.error);
        periodText.setText(R.string.error);
        purchaseContainer.setEnabled(true);
        purchaseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(getContext().getString(R.string.message_buy_failed));
            }
        });
    }

    /**
     * Active means the subscription type SubscriptionCache maps from this product id is active:
     * price views are hidden, the purchased marker is shown and the container is disabled so taps
     * do nothing. Otherwise the store price and a title derived from the product id are shown, and
     * a tap hands productInfo to callback when one was given.
     */
    public void showProduct(@NonNull final ProductInfo productInfo, final PayDialog.PurchaseCallback callback) {
        boolean isProductActive = SubscriptionCache.getInstance().isActive(
                SubscriptionCache.getInstance().getProductType(productInfo.getProductId()));
        if (isProductActive) {
            priceText.setVisibility(View.GONE);
            periodText.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            purchasedContainer.setVisibility(View.VISIBLE);
            purchaseContainer.setEnabled(false);
        } else {
            priceText.setVisibility(View.VISIBLE);
            periodText.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            purchasedContainer.setVisibility(View.GONE);

            priceText.setText(productInfo.getPrice());
            periodText.setText(VipProductIds.getProductTitle(productInfo.getProductId()));

            purchaseContainer.setEnabled(true);
            purchaseContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onPurchaseSelected(productInfo);
                    }
                }
            });
        }
    }

    public void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }
}
