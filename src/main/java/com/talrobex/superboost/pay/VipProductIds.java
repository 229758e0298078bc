/*
 * Maps month counts ("1", "3", "6", "12") to the store ids of four subscription families, namely
 * all-in-one, remove-ads, multiple and lock, and to title and description string resources.
 * refreshProducts rebuilds the shared productIdByObject map from a server response and records
 * singleFunctionLife and serviceLife, which the per-family getters use as lookup keys.
 * getProductCache fills that map on first use by refreshing with null, and VipPayManager and
 * VipProductCache read from it. All state is static and shared across callers.
 */
package com.talrobex.superboost.pay;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.network.data.VipProductResponse;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 需要服务器返回的商品列表中挑选我们支持的商品id
 * 服务器可能放了我们支持或者不支持的商品
 */
public class VipProductIds {

    /**
     * Sixteen ids, four durations in each of four families. Each family's id starts with one of
     * the prefixes below, which the contains-based checks rely on.
     */
    public enum ProductId {
        ONE_MONTH("all_subscribe_one_month"), // 一个月
        THREE_MONTH("all_subscribe_3_month"), //三个月
        SIX_MONTH("all_subscribe_6_month"), // 半年
        ONE_YEAR("all_subscribe_1_year"),// 一年

        REMOVE_ADS_ONE_MONTH("remove_ads_subscribe_one_month"), // 一个月
        REMOVE_ADS_THREE_MONTH("remove_ads_subscribe_3_month"), //三个月
        REMOVE_ADS_SIX_MONTH("remove_ads_subscribe_6_month"), // 半年
        REMOVE_ADS_ONE_YEAR("remove_ads_subscribe_1_year"),// 一年

        MULTIPLE_SUBSCRIBE_ONE_MONTH("multiple_subscribe_one_month"), // 一个月
        MULTIPLE_SUBSCRIBE_THREE_MONTH("multiple_subscribe_3_month"), //三个月
        MULTIPLE_SUBSCRIBE_SIX_MONTH("multiple_subscribe_6_month"), // 半年
        MULTIPLE_SUBSCRIBE_ONE_YEAR("multiple_subscribe_1_year"),// 一年

        LOCK_SUBSCRIBE_ONE_MONTH("lock_subscribe_one_month"), // 一个月
        LOCK_SUBSCRIBE_THREE_MONTH("lock_subscribe_3_month"), //三个月
        LOCK_SUBSCRIBE_SIX_MONTH("lock_subscribe_6_month"), // 半年
        LOCK_SUBSCRIBE_ONE_YEAR("lock_subscribe_1_year");// 一年


        String productId;

        ProductId(String productId) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }
    }

    /**
     * Matched with String.contains, so a prefix counts wherever it appears in an id.
     */
    public static final String REMOVE_ADS_PREFIX = "remove_ads_";
    public static final String MULTIPLE_PREFIX = "multiple_";
    public static final String LOCK_PREFIX = "lock_";
    public static final String ALL_PREFIX = "all_";

    /**
     * 时长（月数），服务端返回后刷新
     */
    private static String singleFunctionLife = "1";
    /**
     * Both durations must equal a key of the month maps, or the id getters that look them up
     * return null.
     */
    private static String serviceLife = "1";
    // 月数 -> 需要购买的商品id
    private static Map<Object, String> productIdByObject = new IdentityHashMap<>();


    //// 月数 -> 商品id
    private static Map<String, String> productIdByMonths = new HashMap<>();

    //// 商品id -> 月数
    private static Map<String, Integer> monthsByProductId = new HashMap<>();

    //// 月数 ->  remove_ads_id
    private static Map<String, String> removeAdsProductIdByMonths = new HashMap<>();

    //// 月数 -> multiple_id
    private static Map<String, String> multipleProductIdByMonths = new HashMap<>();

    /**
     * Maps months to lock ids, in the same shape as the maps above.
     */
    private static Map<String, String> lockProductIdByMonths = new HashMap<>();


    /**
     * Fallbacks used when a response has data but leaves a duration empty.
     */
    private static final String DEFAULT_SINGLE_MONTHS = "1";
    private static final String DEFAULT_SERVICE_MONTHS = "1";

    /**
     * Holds two kinds of key at once: bare month strings, read by getCurrentProductTitle, and all
     * sixteen product ids.
     */
    private static Map<String, Integer> titleResByProductId = new HashMap<>();
    /**
     * Only remove-ads, multiple and lock ids have a description, and all-in-one ids have no entry
     * here.
     */
    private static Map<String, Integer> descResByProductId = new HashMap<>();

    static {
        // 商品id，时长映射
        productIdByMonths.put("1", ProductId.ONE_MONTH.productId);
        productIdByMonths.put("3", ProductId.THREE_MONTH.productId);
        productIdByMonths.put("6", ProductId.SIX_MONTH.productId);
        productIdByMonths.put("12", ProductId.ONE_YEAR.productId);
        // Reverse of the all-in-one month map, holding Integer months for getMonthsOfProduct.
        monthsByProductId.put(ProductId.ONE_MONTH.productId, 1);
        monthsByProductId.put(ProductId.THREE_MONTH.productId, 3);
        monthsByProductId.put(ProductId.SIX_MONTH.productId, 6);
        monthsByProductId.put(ProductId.ONE_YEAR.productId, 12);


        removeAdsProductIdByMonths.put("1", ProductId.REMOVE_ADS_ONE_MONTH.productId);
        removeAdsProductIdByMonths.put("3", ProductId.REMOVE_ADS_THREE_MONTH.productId);
        removeAdsProductIdByMonths.put("6", ProductId.REMOVE_ADS_SIX_MONTH.productId);
        removeAdsProductIdByMonths.put("12", ProductId.REMOVE_ADS_ONE_YEAR.productId);


        multipleProductIdByMonths.put("1", ProductId.MULTIPLE_SUBSCRIBE_ONE_MONTH.productId);
        multipleProductIdByMonths.put("3", ProductId.MULTIPLE_SUBSCRIBE_THREE_MONTH.productId);
        multipleProductIdByMonths.put("6", ProductId.MULTIPLE_SUBSCRIBE_SIX_MONTH.productId);
        multipleProductIdByMonths.put("12", ProductId.MULTIPLE_SUBSCRIBE_ONE_YEAR.productId);

        lockProductIdByMonths.put("1", ProductId.LOCK_SUBSCRIBE_ONE_MONTH.productId);
        lockProductIdByMonths.put("3", ProductId.LOCK_SUBSCRIBE_THREE_MONTH.productId);
        lockProductIdByMonths.put("6", ProductId.LOCK_SUBSCRIBE_SIX_MONTH.productId);
        lockProductIdByMonths.put("12", ProductId.LOCK_SUBSCRIBE_ONE_YEAR.productId);


        // 标题
        titleResByProductId.put("1", R.string.label_vip_one_month);
        titleResByProductId.put("3", R.string.label_vip_three_month);
        titleResByProductId.put("6", R.string.label_vip_six_month);
        titleResByProductId.put("12", R.string.label_vip_one_year);

        titleResByProductId.put(ProductId.ONE_MONTH.productId, R.string.label_vip_one_month);
        titleResByProductId.put(ProductId.THREE_MONTH.productId, R.string.label_vip_three_month);
        titleResByProductId.put(ProductId.SIX_MONTH.productId, R.string.label_vip_six_month);
        titleResByProductId.put(ProductId.ONE_YEAR.productId, R.string.label_vip_one_year);


        titleResByProductId.put(ProductId.REMOVE_ADS_ONE_MONTH.productId, R.string.label_vip_one_month);
        titleResByProductId.put(ProductId.REMOVE_ADS_THREE_MONTH.productId, R.string.label_vip_three_month);
        titleResByProductId.put(ProductId.REMOVE_ADS_SIX_MONTH.productId, R.string.label_vip_six_month);
        titleResByProductId.put(ProductId.REMOVE_ADS_ONE_YEAR.productId, R.string.label_vip_one_year);


        titleResByProductId.put(ProductId.MULTIPLE_SUBSCRIBE_ONE_MONTH.productId, R.string.label_vip_one_month);
        titleResByProductId.put(ProductId.MULTIPLE_SUBSCRIBE_THREE_MONTH.productId, R.string.label_vip_three_month);
        titleResByProductId.put(ProductId.MULTIPLE_SUBSCRIBE_SIX_MONTH.productId, R.string.label_vip_six_month);
        titleResByProductId.put(ProductId.MULTIPLE_SUBSCRIBE_ONE_YEAR.productId, R.string.label_vip_one_year);

        titleResByProductId.put(ProductId.LOCK_SUBSCRIBE_ONE_MONTH.productId, R.string.label_vip_one_month);
        titleResByProductId.put(ProductId.LOCK_SUBSCRIBE_THREE_MONTH.productId, R.string.label_vip_three_month);
        titleResByProductId.put(ProductId.LOCK_SUBSCRIBE_SIX_MONTH.productId, R.string.label_vip_six_month);
        titleResByProductId.put(ProductId.LOCK_SUBSCRIBE_ONE_YEAR.productId, R.string.label_vip_one_year);

        // 描述

        descResByProductId.put(ProductId.REMOVE_ADS_ONE_MONTH.productId, R.string.vip_remove_ads);
        descResByProductId.put(ProductId.REMOVE_ADS_THREE_MONTH.productId, R.string.vip_remove_ads);
        descResByProductId.put(ProductId.REMOVE_ADS_SIX_MONTH.productId, R.string.vip_remove_ads);
        descResByProductId.put(ProductId.REMOVE_ADS_ONE_YEAR.productId, R.string.vip_remove_ads);


        descResByProductId.put(ProductId.MULTIPLE_SUBSCRIBE_ONE_MONTH.productId, R.string.vip_multi_accounts);
        descResByProductId.put(ProductId.MULTIPLE_SUBSCRIBE_THREE_MONTH.productId, R.string.vip_multi_accounts);
        descResByProductId.put(ProductId.MULTIPLE_SUBSCRIBE_SIX_MONTH.productId, R.string.vip_multi_accounts);
        descResByProductId.put(ProductId.MULTIPLE_SUBSCRIBE_ONE_YEAR.productId, R.string.vip_multi_accounts);


        descResByProductId.put(ProductId.LOCK_SUBSCRIBE_ONE_MONTH.productId, R.string.password_lock);
        descResByProductId.put(ProductId.LOCK_SUBSCRIBE_THREE_MONTH.productId, R.string.password_lock);
        descResByProductId.put(ProductId.LOCK_SUBSCRIBE_SIX_MONTH.productId, R.string.password_lock);
        descResByProductId.put(ProductId.LOCK_SUBSCRIBE_ONE_YEAR.productId, R.string.password_lock);


    }

    /**
     * 服务器返回了我们支持的商品列表
     * -1 对应一次性商品
     * 时长 对应订阅商品
     *
     * @param response
     */
    public static void refreshProducts(@Nullable VipProductResponse response) {

        // Cleared first, so the map reflects only this response plus the three single-function
        // entries added at the end.
        productIdByObject.clear();

        // An empty or missing product list falls back to all four all-in-one ids keyed by their
        // months. Otherwise each listed month is looked up in the all-in-one map.
        if (response == null || response.getData().products == null || response.getData().products.isEmpty()) {
            productIdByObject.putAll(productIdByMonths);
        } else {

            for (String month : response.getData().products) {
                // A listed month absent from productIdByMonths, such as "2", is still added, with
                // a null id.
                productIdByObject.put(new String(month), productIdByMonths.get(month));
            }
        }


        // Durations change only when the response has data. A null response, as sent by
        // getProductCache, keeps the current values (initially "1"), and the single-function
        // entries are then added with them.
        if (response != null && response.getData() != null) {
            if (!TextUtils.isEmpty(response.getData().singleFunctionLife)) {
                singleFunctionLife = response.getData().singleFunctionLife;
            } else {
                // 服务端缺失字段，兜底用默认时长
                singleFunctionLife = DEFAULT_SINGLE_MONTHS;
            }

            if (!TextUtils.isEmpty(response.getData().serviceLife)) {
                serviceLife = response.getData().serviceLife;
            } else {
                // 服务端缺失字段，兜底用默认时长
                serviceLife = DEFAULT_SERVICE_MONTHS;
            }

        }

        // 刷新单品
        productIdByObject.put(new String(singleFunctionLife), removeAdsProductIdByMonths.get(singleFunctionLife));
        // 多开
        productIdByObject.put(new String(singleFunctionLife), multipleProductIdByMonths.get(singleFunctionLife));
        // 密码锁
        productIdByObject.put(new String(singleFunctionLife), lockProductIdByMonths.get(singleFunctionLife));

    }


    /**
     * productId must be a remove-ads, multiple or lock id. For any other key the lookup gives
     * null, and unboxing it for getString throws NullPointerException.
     */
    public static String getProductDescription(String productId) {
        Integer integer = descResByProductId.get(productId);
        String description = SuperBoostApplication.getAppContext().getString(integer);
        return description;
    }

    public static String getProductTitle(String productId) {
        // Accepts a month key or any of the sixteen ids. Any other key fails the same way as
        // getProductDescription.
        Integer titleResId = titleResByProductId.get(productId);
        String title = SuperBoostApplication.getAppContext().getString(titleResId);
        return title;
    }

    public static Map<Object, String> getProductCache() {
        // Returns the live map, not a copy. On first use with the defaults it holds seven entries:
        // the four all-in-one ids, plus the remove-ads, multiple and lock ids under three separate
        // "1" keys.
        if (productIdByObject == null || productIdByObject.isEmpty()) {
            refreshProducts(null);
        }
        return productIdByObject;
    }


    public static String getRemoveAdsProductId() {
        // Looked up by the current single-function duration, as are getLockProductId and
        // getMultipleProductId. getServiceProductId instead uses serviceLife to select the
        // all-in-one id.
        return removeAdsProductIdByMonths.get(singleFunctionLife);
    }

    public static String getServiceProductId() {
        return productIdByMonths.get(serviceLife);
    }

    public static String getSingleFunctionLife() {
        return singleFunctionLife;
    }

    /**
     * The prefix checks call contains on productId, so it must be non-null.
     */
    public static boolean isMultipleProduct(String productId) {
        return productId.contains(MULTIPLE_PREFIX);
    }


    public static boolean isRemoveAdsProductId(String productId) {
        // Exact match against the four remove-ads ids, unlike the prefix test in
        // isRemoveAdsProduct. isMonthlyProductId, isLockProductId and isMultipleProductId are
        // exact in the same way.
        return removeAdsProductIdByMonths.containsValue(productId);
    }

    public static boolean isRemoveAdsProduct(String productId) {
        return productId.contains(REMOVE_ADS_PREFIX);
    }

    public static boolean isAllProduct(String productId) {
        return productId.contains(ALL_PREFIX);
    }

    public static boolean isMonthlyProductId(String productId) {
        return productIdByMonths.containsValue(productId);

    }

    public static boolean isLockProductId(String productId) {
        return lockProductIdByMonths.containsValue(productId);

    }

    public static boolean isLockProduct(String productId) {
        return productId.contains(LOCK_PREFIX);
    }

    public static boolean isMultipleProductId(String productId) {
        return multipleProductIdByMonths.containsValue(productId);
    }

    public static String getLockProductId() {
        return lockProductIdByMonths.get(singleFunctionLife);
    }

    public static String getMultipleProductId() {
        return multipleProductIdByMonths.get(singleFunctionLife);

    }

    public static int getMonthsOfProduct(String productId) {
        // Only the four all-in-one ids have months here. Any other id returns null from the map,
        // and unboxing it to int throws NullPointerException.
        return monthsByProductId.get(productId);
    }

    public static String getDurationLabel(String productId) {
        // Covers only the all-in-one ids, so any other id, including the single-function ones,
        // keeps the initial label.
        String label = "";
        if (TextUtils.equals(productId, ProductId.ONE_YEAR.productId)) {
            label = "一年";
        } else if (TextUtils.equals(productId, ProductId.THREE_MONTH.productId)) {
            label = "3月";

        } else if (TextUtils.equals(productId, ProductId.SIX_MONTH.productId)) {

            label = "半年";
        } else if (TextUtils.equals(productId, ProductId.ONE_MONTH.productId)) {

            label = "1月";
        }
        return label;
    }

    public static String getCurrentProductTitle() {
        // Uses singleFunctionLife as a month key into the title map, so with "6" it returns the
        // label_vip_six_month text.
        Integer titleResId = titleResByProductId.get(singleFunctionLife);
        String title = SuperBoostApplication.getAppContext().getString(titleResId);
        return title;

    }
}
