/*
 * Persists the server's VIP product entity as JSON in the default SharedPrefs, reads it back, and
 * lists the product ids VipProductIds currently supports.
 */
package com.talrobex.superboost.pay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.superboost.network.data.VipProductResponse;
import com.talrobex.superboost.util.EventBus;
import com.talrobex.superboost.util.GsonUtils;
import com.talrobex.superboost.util.pref.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public final class VipProductCache {


    public static void saveBoughtProductIds(String productIds) {

        // Written under the key that getCachedProductEntity parses, so the string must be
        // ProductEntity JSON. The event is posted only after the write.
        SharedPrefs.putString("key_buy_product_ids", productIds);
        EventBus.getInstance().post("event_refresh_main_remove_ads", new Object());

    }

    /**
     * @return 服务端返回可以支持哪些商品
     */
    public static @NonNull
    List<String> getVipProductIds() {
        // Builds a new list on each call, filled from the live map's values.
        return new ArrayList<>(VipProductIds.getProductCache().values());
    }

    public static @Nullable
    VipProductResponse.ProductEntity getCachedProductEntity() {
        VipProductResponse.ProductEntity productEntity = GsonUtils.fromJson(SharedPrefs.getString("key_buy_product_ids", ""),
                VipProductResponse.ProductEntity.class);
        return productEntity;
    }

}
