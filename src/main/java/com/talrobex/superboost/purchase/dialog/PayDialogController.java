/*
 * Drives FreeTrialDialog, which has two sections: the service VIP product and the feature product
 * chosen by DialogType. show puts both sections in their error state and sets the feature.
 * onProductsLoaded fills each section whose product id appears in the list and leaves the error on
 * any section without a match. Dismissing the dialog finishes the host screen when the context is
 * an Activity.
 */
package com.talrobex.superboost.purchase.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.entity.ProductInfo;
import com.talrobex.superboost.pay.VipProductIds;
import com.talrobex.superboost.ui.dialog.FreeTrialDialog;

import java.util.List;

public class PayDialogController implements PayDialog {

    /**
     * Selects which feature product id onProductsLoaded matches: lock, multiple, or remove-ads.
     */
    public enum DialogType {
        REMOVE_ADS, MULTIPLE, LOCK
    }

    private DialogType type;

    private Context context;
    private FreeTrialDialog dialog;

    /**
     * Once set to true, these flags stay true for the life of the instance.
     */
    private boolean vipMatched;
    private boolean productMatched;

    public PayDialogController(Context context, DialogType type) {
        this.context = context;
        this.type = type;
        dialog = new FreeTrialDialog(context);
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
        dialog.showVipError();
        dialog.showCategoryError();
        dialog.setFeature(type);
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
            // Returns the result of the dialog's dismissLoadingIfVisible call.
            return dialog.dismissLoadingIfVisible();
        }
        return false;
    }

    @Override
    public void onProductsLoaded(@NonNull List<ProductInfo> products, @NonNull PurchaseCallback callback) {
        // The loop does not break, so both sections can be filled in one pass. If an id appears
        // twice, the later product is shown again.
        for (ProductInfo product : products) {
            // Example: type MULTIPLE with a list holding the multiple product id and the service
            // id fills both sections and shows no error.
            if ((type == DialogType.LOCK && TextUtils.equals(VipProductIds.getLockProductId(), product.getProductId()))
                    || (type == DialogType.MULTIPLE && TextUtils.equals(VipProductIds.getMultipleProductId(), product.getProductId()))
                    || (type == DialogType.REMOVE_ADS && TextUtils.equals(VipProductIds.getRemoveAdsProductId(), product.getProductId()))) {
                productMatched = true;
                // 显示商品信息到弹窗上
                dialog.showCategoryProduct(product, callback);
            }

            if (TextUtils.equals(product.getProductId(), VipProductIds.getServiceProductId())) {
                vipMatched = true;
                // 显示商品信息到弹窗上
                dialog.showVipProduct(product, callback);
            }
        }
        if (!vipMatched) {
            dialog.showVipError();
        }
        if (!productMatched) {
            dialog.showCategoryError();
        }
        // The feature is set again after the sections are filled.
        dialog.setFeature(type);
    }
}
