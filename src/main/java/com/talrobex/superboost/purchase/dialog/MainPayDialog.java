/*
 * Wraps SubscribeVipDialog to offer the single service (VIP) product. show opens the dialog in its
 * error state, and onProductsLoaded replaces that with the product if the list contains the
 * service product id. pause and resume turn the dialog's loading state on and off. Dismissing the
 * dialog finishes the host screen when the context is an Activity.
 */
package com.talrobex.superboost.purchase.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.entity.ProductInfo;
import com.talrobex.superboost.pay.VipProductIds;
import com.talrobex.superboost.ui.dialog.SubscribeVipDialog;

import java.util.List;

public class MainPayDialog implements PayDialog {

    private boolean matched;

    private Context context;
    private SubscribeVipDialog dialog;

    public MainPayDialog(Context context) {
        this.context = context;
        dialog = new SubscribeVipDialog(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public void show() {
        // The error state goes on first so the dialog has content before the products arrive.
        dialog.showPurchaseError();
        dialog.show();
    }

    @Override
    public void reset() {
    }

    @Override
    public void resume() {
        if (null != dialog) {
            dialog.hideLoading();
        }
    }

    @Override
    public void pause() {
        if (null != dialog) {
            dialog.showLoading();
        }
    }

    @Override
    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        if (dialog != null) {
            // Returns the result of the dialog's handleBackKey call.
            return dialog.handleBackKey();
        }
        return false;
    }

    @Override
    public void onProductsLoaded(@NonNull List<ProductInfo> products, @NonNull PurchaseCallback callback) {

        // Stops at the first match. matched is never reset, so once a match is found, later calls
        // on this instance skip the error.
        for (ProductInfo product : products) {

            if (TextUtils.equals(product.getProductId(), VipProductIds.getServiceProductId())) {
                matched = true;
                // 显示商品信息到弹窗上
                dialog.showProduct(product, callback);
                break;
            }
        }
        if (!matched) {
            dialog.showPurchaseError();
        }
    }
}
