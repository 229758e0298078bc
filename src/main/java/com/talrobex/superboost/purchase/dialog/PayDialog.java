/*
 * Interface for purchase dialogs made by PayDialogFactory: they are shown, given the loaded
 * product list and a callback for the user's choice, paused and resumed around loading, and
 * dismissed.
 */
package com.talrobex.superboost.purchase.dialog;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

public interface PayDialog {

    void show();

    /**
     * 获取到订阅产品信息后
     * 根据 productId 显示对应的弹窗信息
     */
    void onProductsLoaded(@NonNull List<ProductInfo> products, @NonNull PurchaseCallback callback);

    void resume();

    void pause();

    /**
     * 关闭弹窗
     */
    void dismiss();

    boolean isShowing();

    void reset();

    interface PurchaseCallback {
        void onPurchaseSelected(ProductInfo product);
    }
}
