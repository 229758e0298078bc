package com.talrobex.superboost.network.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the server module getSubscriptionLife: the VIP products on offer and the VIP switch.
 */
public class VipProductResponse {
    @SerializedName("errno")
    private int errno = -1;
    @SerializedName("data")
    private ProductEntity data;

    public boolean isSuccess() {
        return errno == 0;
    }

    public ProductEntity getData() {
        return data;
    }

    /**
     * products lists subscription lengths in months ("1", "3", "6", "12"); singleFunctionLife and
     * serviceLife are the lengths of the single-feature and the full subscriptions; isOpen is the
     * server's VIP switch.
     */
    public static class ProductEntity {
        @SerializedName("products")
        public List<String> products;
        @SerializedName("single_function_life")
        public String singleFunctionLife;
        @SerializedName("service_life")
        public String serviceLife;
        @SerializedName("is_open")
        public boolean isOpen;
    }
}
